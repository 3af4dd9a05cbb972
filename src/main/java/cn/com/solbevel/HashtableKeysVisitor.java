/*
 * For every call named get_Keys whose owner implements the Hashtable type name, records the
 * receiver node paired with the call. A call is dropped when its receiver reference, or the node
 * taken from it, cannot be resolved; the finder reads the results through getPairs after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class HashtableKeysVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<Pair<ResolvedType, FunctionCall>> pairs = new ArrayList<>();

    public List<Pair<ResolvedType, FunctionCall>> getPairs() {
        return pairs;
    }

    public HashtableKeysVisitor(HashtableKeysFinder superClass) {
        this.superClass = superClass;
    }

    final HashtableKeysFinder superClass;


    private void checkGetKeys(FunctionCall functionCall) {
        FunctionDescriptor function = functionCall.resolveFunction();

        if (function == null) {
            return;
        }

        if (!"get_Keys".equals(function.getName())) {
            return;
        }

        TypeMeta object = function.getOwner();

        if (!HashtableKeysFinder.implementsType(object, "System.Collections.Hashtable")) {
            return;
        }

        NodePair matchedTarget = HashtableKeysFinder.getReceiverRef(functionCall);

        if (matchedTarget == null) {
            return;
        }

        // getNodeOrFallback supplies the node for the receiver reference; a null result skips the
        // call.
        ResolvedType targetNode = matchedTarget.getNodeOrFallback();

        if (targetNode == null) {
            return;
        }

        // The receiver node goes on the left and the get_Keys call on the right.
        this.pairs.add(Pair.of(targetNode, functionCall));

    }

    @Override
    public Object visit(FunctionCall expression, Object arg) {
        checkGetKeys(expression);
        super.accept(expression, arg);
        return null;
    }

}
