/*
 * Converts each collected type pair into an entry, keeping the collector's order. The left type
 * gets the empty path and the right type gets fieldPath("path"). Creating a new collector on each
 * findPairs call keeps results from separate blocks apart.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class HashtableAddRule extends WrappedPairRule {
    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block block) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();

        HashtableAddCollector c = new HashtableAddCollector(this);

        block.accept(c, null);

        for (Pair<ResolvedType, ResolvedType> p : c.getPairs()) {
            ResolvedType first = p.getLeft();
            ResolvedType second = p.getRight();
            Pair<ResolvedType, ElementPath> fp = Pair.of(first, ElementPath.EMPTY);
            // Only the receiver side carries a field path.
            Pair<ResolvedType, ElementPath> sp = Pair.of(second, fieldPath("path"));
            pairs.add(new NullSafePair<>(fp, sp));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "C855EB9C-6B13-4E6C-B11A-5D35C918D160";
    }
}
