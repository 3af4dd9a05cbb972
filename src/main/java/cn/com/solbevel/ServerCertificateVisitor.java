/*
 * Walks a tree looking for setter calls to ServerCertificateCustomValidationCallback on
 * HttpClientHandler types and records the assigned value. The owning rule supplies getArgValues
 * and reads the list afterwards.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ServerCertificateVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final ServerCertificateRule rule;

    public ServerCertificateVisitor(ServerCertificateRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    private void collectCertificateValidation(FunctionCall functionCall) {
        FunctionDescriptor fun1 = functionCall.resolveFunction();
        if (fun1 == null) {
            return;
        }
        // Only the set_ accessor name is accepted, so calls to any other accessor are ignored.
        if (!"set_ServerCertificateCustomValidationCallback".equals(fun1.getName())) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        if (!ServerCertificateRule.implementsType(typeMeta, "System.Net.Http.HttpClientHandler")) {
            return;
        }
        List<ResolvedType> argValues = rule.getArgValues(functionCall);
        if (argValues.isEmpty()) {
            return;
        }
        // A setter's single argument is the new callback value, held at index 0.
        ResolvedType argumentValue = argValues.get(0);
        if (argumentValue == null) {
            return;
        }
        results.add(argumentValue);
    }

    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectCertificateValidation(functionCall);
        // Checking comes before the inherited accept that keeps the walk going.
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
