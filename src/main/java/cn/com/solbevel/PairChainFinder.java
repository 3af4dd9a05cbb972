/*
 * Finds set_Second calls on Pair or Triplet types through a PairSecondVisitor. Each one becomes a
 * NullSafePair with the assigned value on the left under an empty path, and the receiver on the
 * right under the field path "path".
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class PairChainFinder extends WrappedPairRule {

    /**
     * Alternatives for the type names System.Web.UI.Triplet and System.Web.UI.Pair; the escaped
     * dots match only literal dots.
     */
    static Pattern pattern = Pattern.compile("System\\.Web\\.UI\\.(Triplet|Pair)");

    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block method) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();
        PairSecondVisitor visitor = new PairSecondVisitor(this);

        method.accept(visitor, null);

        for (Pair<ResolvedType, ResolvedType> p : visitor.getPairs()) {
            ResolvedType left = p.getLeft();
            ResolvedType right = p.getRight();

            Pair<ResolvedType, ElementPath> leftPair = Pair.of(left, ElementPath.EMPTY);
            // The receiver side carries fieldPath("path"), while the value side keeps
            // ElementPath.EMPTY.
            Pair<ResolvedType, ElementPath> rightPair = Pair.of(right, fieldPath("path"));
            pairs.add(new NullSafePair<>(leftPair, rightPair));
        }

        return pairs;
    }

    @Override
    public String getId() {
        // Fixed identifier string that the rule reports as its id.
        return "D1AE7DBF-3DD8-45ED-8FB8-E67DCC1D72FA";
    }

}
