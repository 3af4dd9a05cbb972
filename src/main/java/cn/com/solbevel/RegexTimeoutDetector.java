/*
 * Finds calls that construct a Regex, or a type implementing it, with fewer than three arguments.
 * It hands firstArguments a predicate that selects such calls.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports the pattern given to a Regex constructed without a match timeout (its third argument).
 */
public class RegexTimeoutDetector extends PairResolverLocator {

    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
        // Calls with three or more arguments are never reported, whatever their type.
        return firstArguments(block, (function, args) -> (function.isConstructor() || "init^".equals(function.getName()))
                && args.size() < 3
                && implementsType(function.getOwner(), "System.Text.RegularExpressions.Regex"));
    }

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "RegexTimeoutDetector";
    }
}
