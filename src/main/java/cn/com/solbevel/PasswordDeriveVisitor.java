/*
 * Walks a tree and, for each resolved constructor call on a type implementing PasswordDeriveBytes
 * or Rfc2898DeriveBytes, records the argument value at index 1. Results build up in one list that
 * the owning rule reads after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class PasswordDeriveVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final PasswordDeriveRule rule;

    public PasswordDeriveVisitor(PasswordDeriveRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    private void collectPasswordBytes(FunctionCall functionCall) {
        FunctionDescriptor fun1 = functionCall.resolveFunction();
        if (fun1 == null) {
            return;
        }
        String name = fun1.getName();
        // A function counts as a constructor if it is flagged as one or is named init^; either is
        // enough.
        if (!fun1.isConstructor() && !"init^".equals(name)) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        // The owner must implement at least one of the two derive-bytes types.
        if (!PasswordDeriveRule.implementsType(typeMeta, "System.Security.Cryptography.PasswordDeriveBytes") &&
                !PasswordDeriveRule.implementsType(typeMeta, "System.Security.Cryptography.Rfc2898DeriveBytes")) {
            return;
        }
        List<ResolvedType> arguments = rule.getArgValues(functionCall);
        // Fewer than two values means there is no second argument to report.
        if (arguments == null || (arguments != null && arguments.size() < 2)) {
            return;
        }
        ResolvedType argumentValue = arguments.get(1);
        if (argumentValue == null) {
            return;
        }
        results.add(argumentValue);
    }

    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectPasswordBytes(functionCall);
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
