/*
 * Locator that runs an UpdateModelVisitor over a block and reports each expression it found,
 * paired with an empty element path; getId returns a fixed identifier string for the rule.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class UpdateModelValueProviderRule extends PairResolverLocator {
    /**
     * A fresh visitor per call; each value-provider argument is paired with ElementPath.EMPTY.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        UpdateModelVisitor visitor = new UpdateModelVisitor(this);
        // The visitor collects during this walk, and its results are read only after accept
        // returns.
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "50B7C832-C057-4870-B2E5-AE0FC8290F5C";
    }
}
