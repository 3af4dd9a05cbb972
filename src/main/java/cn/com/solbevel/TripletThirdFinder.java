/*
 * Finds set_Third calls on Triplet types through a TripletThirdVisitor. Each one becomes a
 * NullSafePair with the assigned value on the left under an empty path, and the receiver on the
 * right under the field path "path".
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TripletThirdFinder extends WrappedPairRule {

    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block method) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();
        TripletThirdVisitor visitor = new TripletThirdVisitor(this);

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
        return "E8ECBDC9-8A01-42DF-B68E-C63823686E5E";
    }

}
