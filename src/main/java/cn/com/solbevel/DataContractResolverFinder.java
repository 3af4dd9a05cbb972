/*
 * Runs a DataContractResolverVisitor over one method block. Each receiver node it collected
 * becomes a pair with an empty element path, in the order the visitor found them.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class DataContractResolverFinder extends CleanseFunctionPairRule {

    @Override
    public List<Pair<ResolvedType, ElementPath>> findPairs(Block method) {
        List<Pair<ResolvedType, ElementPath>> pairs = new ArrayList<>();
        DataContractResolverVisitor visitor = new DataContractResolverVisitor(this);

        method.accept(visitor, null);

        for (ResolvedType type : visitor.getResolvers()) {
            // No path is attached, so the whole receiver node is what the rule reports.
            Pair<ResolvedType, ElementPath> typePair = Pair.of(type, ElementPath.EMPTY);
            pairs.add(typePair);
        }

        return pairs;
    }

    @Override
    public String getId() {
        // Fixed identifier string that the rule reports as its id.
        return "6D9B922A-4132-4723-95B3-0824BFB09BD8";
    }

}
