/*
 * Pairs the first argument of each set_Second call with the receiver of that call, when the owner
 * type matches the finder's Pair or Triplet pattern. The receiver and the argument are both
 * resolved through NodePair references and their nodes; any missing piece skips the call.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class PairSecondVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<Pair<ResolvedType, ResolvedType>> pairs = new ArrayList<>();

    public List<Pair<ResolvedType, ResolvedType>> getPairs() {
        return pairs;
    }

    public PairSecondVisitor(PairChainFinder superClass) {
        this.superClass = superClass;
    }

    /**
     * Named superClass but holds the owning finder, which supplies implementsMatchingType and
     * getArgRefs.
     */
    final PairChainFinder superClass;


    private void checkSetSecond(FunctionCall functionCall) {
        FunctionDescriptor function = functionCall.resolveFunction();

        if (function == null) {
            return;
        }

        if (!"set_Second".equals(function.getName())) {
            return;
        }

        TypeMeta object = function.getOwner();

        if (object == null) {
            return;
        }

        // The owner is tested against the shared pattern of the finder, so setters on both Pair
        // and Triplet are accepted.
        if (!superClass.implementsMatchingType(object, PairChainFinder.pattern)) {
            return;
        }

        NodePair matchedTarget = PairChainFinder.getReceiverRef(functionCall);

        if (matchedTarget == null) {
            return;
        }

        ResolvedType targetNode = matchedTarget.getNodeOrFallback();

        if (targetNode == null) {
            return;
        }

        // Only the first argument reference is used; a null entry, or one that has no node, skips
        // the call.
        List<NodePair> data = superClass.getArgRefs(functionCall);

        if (data.isEmpty()) {
            return;
        }

        NodePair pair = data.get(0);

        if (pair == null) {
            return;
        }

        ResolvedType value = pair.getNodeOrFallback();

        if (value == null) {
            return;
        }

        // The value goes first and the receiver second, the reverse of the order in which they
        // were resolved.
        this.pairs.add(Pair.of(value, targetNode));

    }

    @Override
    public Object visit(FunctionCall expression, Object arg) {
        checkSetSecond(expression);
        super.accept(expression, arg);
        return null;
    }

}
