package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects calls to a method named Equals that receive exactly one argument value, when that value
 * is a null literal or its type set is named null. After the check, traversal continues into the
 * call's children.
 */
public class NullEqualsVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> candidates = new ArrayList();
    final NullEqualsRule owner;

    public List<FunctionCall> getCandidates() {
        return candidates;
    }

    @Override
    public Object visit(FunctionCall call, Object o) {
        if (call == null) {
            return call;
        }

        FunctionDescriptor desc = call.resolveFunction();
        TypeMeta meta = desc.getOwner();
        List<ResolvedType> nodeList = owner.getArgValues(call);

        if (meta == null) {
            return null;
        }

        // Only a single argument value qualifies; with zero or two values the call is skipped.
        if (desc.getName().equals("Equals") && nodeList.size() == 1) {
            ResolvedType argNode = nodeList.get(0);
            if (argNode == null) {
                return false;
            }

            ConstValue type = argNode.getTypeSet();
            // Either test is enough, so a non-literal node whose type set is named null is also
            // recorded.
            if (argNode instanceof NullLiteral || type != null && type.isNamed("null")) {
                candidates.add(call);
            }
        }
        super.accept(call, o);
        return null;
    }

    public NullEqualsVisitor(NullEqualsRule rule) {
        owner = rule;
    }
}
