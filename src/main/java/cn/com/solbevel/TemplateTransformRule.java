/*
 * Runs a TemplateTransformCollector over a block and turns each of its type pairs into an entry,
 * keeping the collector's order. Both sides get the empty path, unlike the other pair rules here,
 * which give the right side fieldPath("path").
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TemplateTransformRule extends WrappedPairRule {

    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block block) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();

        TemplateTransformCollector c = new TemplateTransformCollector(this);

        block.accept(c, null);

        for (Pair<ResolvedType, ResolvedType> p : c.getPairs()) {
            ResolvedType first = p.getLeft();
            ResolvedType second = p.getRight();
            Pair<ResolvedType, ElementPath> fp = Pair.of(first, ElementPath.EMPTY);
            // The right side uses the empty path as well.
            Pair<ResolvedType, ElementPath> sp = Pair.of(second, ElementPath.EMPTY);
            pairs.add(new NullSafePair<>(fp, sp));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "89DB5F27-686A-4A66-A243-CB356E580C4D";
    }
}
