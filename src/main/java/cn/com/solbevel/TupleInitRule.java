/*
 * Converts each collected pair into an entry, keeping the collector's order. The argument's type
 * gets the empty path and the receiver's type gets fieldPath("path"). Each init^ call yields up to
 * two entries sharing one receiver. A new collector is built on each call.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class TupleInitRule extends WrappedPairRule {

    /**
     * One pattern covers both System.Web.UI.Triplet and System.Web.UI.Pair. TupleInitCollector
     * reads it through the rule class.
     */
    static Pattern TUPLE_PATTERN = Pattern.compile("System\\.Web\\.UI\\.(Triplet|Pair)");

    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block block) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();

        TupleInitCollector c = new TupleInitCollector(this);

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
        return "8BAAACAC-E26C-4CB2-BA41-8470A4DCE008";
    }
}
