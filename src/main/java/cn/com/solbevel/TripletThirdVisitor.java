/*
 * Pairs the first argument of each set_Third call with the receiver of that call, when the owner
 * implements the Triplet type name. The receiver and the argument are resolved through NodePair
 * references and their nodes, and the finder reads the pairs through getPairs after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class TripletThirdVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<Pair<ResolvedType, ResolvedType>> pairs = new ArrayList<>();

    public List<Pair<ResolvedType, ResolvedType>> getPairs() {
        return pairs;
    }

    public TripletThirdVisitor(TripletThirdFinder superClass) {
        this.superClass = superClass;
    }

    /**
     * Named superClass but holds the owning finder, which is used here for getArgRefs.
     */
    final TripletThirdFinder superClass;


    private void checkSetThird(FunctionCall functionCall) {
        FunctionDescriptor function = functionCall.resolveFunction();

        if (function == null) {
            return;
        }

        if (!"set_Third".equals(function.getName())) {
            return;
        }

        TypeMeta object = function.getOwner();

        if (object == null) {
            return;
        }

        // Matches by the Triplet type name alone, so Pair types are not matched here, unlike
        // PairSecondVisitor.
        if (!TripletThirdFinder.implementsType(object, "System.Web.UI.Triplet")) {
            return;
        }

        NodePair matchedTarget = TripletThirdFinder.getReceiverRef(functionCall);

        if (matchedTarget == null) {
            return;
        }

        ResolvedType targetNode = matchedTarget.getNodeOrFallback();

        if (targetNode == null) {
            return;
        }

        // Only the first argument reference is used; an empty list skips the call.
        List<NodePair> data = superClass.getArgRefs(functionCall);

        if (data.isEmpty()) {
            return;
        }

        NodePair pair = data.get(0);

        ResolvedType value = pair.getNodeOrFallback();

        if (value == null) {
            return;
        }

        // The value goes first and the receiver second, the same order PairSecondVisitor uses.
        this.pairs.add(Pair.of(value, targetNode));

    }

    @Override
    public Object visit(FunctionCall expression, Object arg) {
        checkSetThird(expression);
        super.accept(expression, arg);
        return null;
    }

}
