/*
 * Converts each collected pair into an entry, keeping the collector's order. An argument type gets
 * the empty path and the receiver type gets fieldPath("path"). One init^ call can produce several
 * entries that share the same receiver. A new collector on each call keeps blocks separate.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TripletInitRule extends WrappedPairRule {

    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block block) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();

        TripletInitCollector c = new TripletInitCollector(this);

        block.accept(c, null);

        for (Pair<ResolvedType, ResolvedType> p : c.getPairs()) {
            ResolvedType first = p.getLeft();
            ResolvedType second = p.getRight();
            Pair<ResolvedType, ElementPath> fp = Pair.of(first, ElementPath.EMPTY);
            Pair<ResolvedType, ElementPath> sp = Pair.of(second, fieldPath("path"));
            pairs.add(new NullSafePair<>(fp, sp));
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "AC65535B-8A15-4D36-8677-AC3FB414C2BB";
    }
}
