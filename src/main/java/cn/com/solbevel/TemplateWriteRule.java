/*
 * Runs a TemplateWriteCollector over a block and emits one entry per collected pair. The left type
 * gets the empty path and the right type gets fieldPath("path"). A fresh collector on each call
 * keeps results from carrying over between blocks.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TemplateWriteRule extends WrappedPairRule {

    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block block) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();

        TemplateWriteCollector c = new TemplateWriteCollector(this);

        block.accept(c, null);

        for (Pair<ResolvedType, ResolvedType> p : c.getPairs()) {
            ResolvedType first = p.getLeft();
            ResolvedType second = p.getRight();
            Pair<ResolvedType, ElementPath> fp = Pair.of(first, ElementPath.EMPTY);
            // Only the right element of the pair gets the field path.
            Pair<ResolvedType, ElementPath> sp = Pair.of(second, fieldPath("path"));
            pairs.add(new NullSafePair<>(fp, sp));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "35EF336B-731D-4CC5-9C6F-4CE2167F500A";
    }
}
