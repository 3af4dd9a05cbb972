/*
 * Collects get_Keys calls on Hashtable implementations through a HashtableKeysVisitor. Each one
 * becomes a NullSafePair that links the receiver node to the call node, both with empty element
 * paths, in the visitor's order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class HashtableKeysFinder extends WrappedPairRule {

    @Override
    public List<NullSafePair<Pair<ResolvedType, ElementPath>>> findPairs(Block method) {
        List<NullSafePair<Pair<ResolvedType, ElementPath>>> pairs = new ArrayList<>();
        HashtableKeysVisitor visitor = new HashtableKeysVisitor(this);

        method.accept(visitor, null);

        for (Pair<ResolvedType, FunctionCall> p : visitor.getPairs()) {
            ResolvedType left = p.getLeft();
            FunctionCall right = p.getRight();

            Pair<ResolvedType, ElementPath> leftPair = Pair.of(left, ElementPath.EMPTY);
            // The get_Keys call expression itself stands on the right side, so the pair ties the
            // call to the receiver named on the left.
            Pair<ResolvedType, ElementPath> rightPair = Pair.of(right, ElementPath.EMPTY);
            pairs.add(new NullSafePair<>(leftPair, rightPair));
        }

        return pairs;
    }

    @Override
    public String getId() {
        // Fixed identifier string that the rule reports as its id.
        return "F9C053FB-416B-422F-B73F-8CD82F40A785";
    }

}
