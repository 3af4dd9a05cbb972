/*
 * Finds values returned from WebMethod members whose declared return type is not boolean by
 * running a BooleanTypeVisitor over a block and pairing each result with the empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports values returned from WebMethod members whose return type is not boolean.
 */
public class BooleanTypeDetector extends PairResolverLocator {
    /**
     * Whole-name match: any name starting with bool, or exactly System.Boolean, counts as boolean,
     * e.g. both bool and boolean match.
     */
    static final Pattern booleanTypePattern = Pattern.compile("bool.*|System\\.Boolean");

    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<>();
        BooleanTypeVisitor visitor = new BooleanTypeVisitor(this);
        block.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "BooleanTypeDetector";
    }
}
