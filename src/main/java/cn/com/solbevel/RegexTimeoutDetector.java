package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports the pattern given to a Regex constructed without a match timeout (its third argument).
 */
public class RegexTimeoutDetector extends PairResolverLocator {

    @Override
    public List<Pair<ResolvedType, AccessPath2>> lookupPairs(Block block) {
        List<Pair<ResolvedType, AccessPath2>> list = new ArrayList<>();
        block.accept(new DefaultNodeVisitor<Object, Object>() {
            @Override
            public Object visit(FunctionCall call, Object o) {
                FunctionDescriptor function = call.resolveFunction();
                if (function != null && function.isConstructor() && function.getOwner() != null
                        && implementsType(function.getOwner(), "System.Text.RegularExpressions.Regex")) {
                    List<ResolvedType> args = getArgValues(call);
                    if (!args.isEmpty() && args.size() < 3 && args.get(0) != null) {
                        list.add(Pair.of(args.get(0), AccessPath2.EMPTY));
                    }
                }
                super.accept((ProgramNode) call, o);
                return null;
            }
        }, null);
        return list;
    }

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "RegexTimeoutDetector";
    }
}
