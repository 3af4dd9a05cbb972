/*
 * Records the first argument value of each Unprotect call whose owner's class name is exactly
 * System.Security.Cryptography.ProtectedMemory. A call with no resolvable function, name, owner or
 * argument is skipped without stopping the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ProtectedMemoryVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ResolvedType> reads = new ArrayList<>();

    public List<ResolvedType> getReads() {
        return reads;
    }

    public ProtectedMemoryVisitor(ProtectedMemoryFinder superClass) {
        this.superClass = superClass;
    }

    final ProtectedMemoryFinder superClass;


    private void checkUnprotect(FunctionCall functionCall) {
        FunctionDescriptor function = functionCall.resolveFunction();

        if (function == null) {
            return;
        }

        String methodName = function.getName();

        if (methodName == null) {
            return;
        }

        if (!"Unprotect".equals(methodName)) {
            return;
        }

        TypeMeta object = function.getOwner();

        if (object == null) {
            return;
        }

        // An exact comparison of the class name, rather than implementsType, so only that class
        // name matches.
        if (!"System.Security.Cryptography.ProtectedMemory".equals(ProtectedMemoryFinder.getClassName(object))) {
            return;
        }

        List<ResolvedType> data = superClass.getArgValues(functionCall);

        if (data.isEmpty()) {
            return;
        }

        // Only the first argument is recorded; any further arguments are ignored.
        ResolvedType type = data.get(0);

        if (type == null) {
            return;
        }

        this.reads.add(type);

    }

    @Override
    public Object visit(FunctionCall expression, Object arg) {
        checkUnprotect(expression);
        super.accept(expression, arg);
        return null;
    }

}
