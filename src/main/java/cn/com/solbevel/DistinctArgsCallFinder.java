/*
 * Collects constructor calls on types that DeriveBytesRule.implementsMatchingType matches against
 * deriveBytesPattern when the first two arguments cannot be told apart. Two arguments count as the
 * same when they are equal, print the same text, or both have leading constants that compare as
 * zero. A call is left out only when differ finds them distinct.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DistinctArgsCallFinder extends DefaultNodeVisitor<Object, Object> {
    final DeriveBytesRule owner;
    private List<FunctionCall> results = new ArrayList<FunctionCall>();

    public DistinctArgsCallFinder(DeriveBytesRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getResults() {
        return results;
    }

    @Override
    public Object visit(FunctionCall call, Object context) {
        checkCall(call);
        super.accept(call, context);
        return null;
    }

    private void checkCall(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor fn = call.resolveFunction();
        if (fn == null) return;
        // A constructor is recognised either by isConstructor or by the name init^.
        if (!fn.isConstructor() && !("init^".equals(fn.getName()))) return;
        TypeMeta type = fn.getOwner();
        if (type == null) return;
        if (!owner.implementsMatchingType(type, DeriveBytesRule.deriveBytesPattern)) return;

        List<ResolvedType> args = owner.getArgValues(call);
        // A null list, or fewer than two argument values, leaves nothing to compare, so the call
        // is not reported.
        if (args == null || args.size() < 2) return;

        ResolvedType arg1 = args.get(0);
        ResolvedType arg2 = args.get(1);
        // Equal arguments are always reported
        if (!Objects.equals(arg1, arg2)) {
            // Arguments with the same text are reported as well
            if (!(arg1.toString().equals(arg2.toString()))) {
                // Otherwise compare the leading values of both arguments
                if (differ(arg1, arg2)) {
                    return;
                }
            }
        }
        results.add(call);
    }

    /**
     * Returns true when either leading value is unknown, so missing constants count as different
     * and the call is not reported; e.g. leading constants 1000 and 1000 compare to 0 and give
     * false.
     */
    private boolean differ(ResolvedType arg1, ResolvedType arg2) {
        ConstValue leading1 = arg1.getTypeSet();
        ConstValue leading2 = arg2.getTypeSet();
        if (leading1 == null || leading2 == null) return true;
        if (leading1.compareTo(leading2) != 0) {
            return true;
        }
        return false;
    }
}
