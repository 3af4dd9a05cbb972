/*
 * Collects calls that resolve to a function named Dispose and pass exactly one argument whose
 * value is a boolean constant. DisposeRule runs it over a Dispose method body. Each visited call
 * is checked and then its children are walked, so nested calls count as well.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class DisposeCallVisitor extends DefaultNodeVisitor<Object, Object> {

    final DisposeRule owner;
    List<FunctionCall> matches = new ArrayList<>();

    DisposeCallVisitor(DisposeRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkDisposeCall(call);
        super.accept(call, data);
        return null;
    }

    private void checkDisposeCall(FunctionCall functionCall) {
        if (functionCall == null) {
            return;
        }

        FunctionDescriptor functionDescriptor = functionCall.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        if (!"Dispose".equals(functionDescriptor.getName())) {
            return;
        }

        List<ResolvedType> arguments = owner.getArgValues(functionCall);
        // Only the one-argument form is of interest, so Dispose() with no arguments is ignored.
        if (arguments.size() != 1) {
            return;
        }

        ConstValue value = arguments.get(0).getTypeSet();
        if (!(value instanceof BooleanConstant)) {
            return;
        }

        matches.add(functionCall);
    }
}
