/*
 * Converts each collected pair into an entry, keeping the collector's order. The assigned value's
 * type gets the empty path and the receiver type gets fieldPath("path"). A new collector on each
 * call keeps the results of separate blocks apart.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class TupleFirstRule extends WrappedPairRule {

    /**
     * The alternation lets one pattern cover both System.Web.UI.Triplet and System.Web.UI.Pair.
     * TupleFirstCollector reads it through the rule class, and its dots are escaped to mean
     * literal dots.
     */
    static Pattern TUPLE_PATTERN = Pattern.compile("System\\.Web\\.UI\\.(Triplet|Pair)");
    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block block) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();

        TupleFirstCollector c = new TupleFirstCollector(this);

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
        return "845A5AB6-CA29-4ED9-A23D-A53261C95BA8";
    }
}
