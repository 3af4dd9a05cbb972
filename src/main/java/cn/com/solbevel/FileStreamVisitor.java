/*
 * Collects, during a tree walk, the first argument value of each resolved File call whose owner
 * implements Microsoft.AspNetCore.Mvc.ControllerBase, dropping arguments typed System.String. The
 * owning rule supplies getArgValues and reads the accumulated list afterwards.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class FileStreamVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final FileStreamRule rule;

    public FileStreamVisitor(FileStreamRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    private void collectFileStream(FunctionCall functionCall) {
        FunctionDescriptor fun1 = functionCall.resolveFunction();
        if (fun1 == null) {
            return;
        }
        if (!fun1.getName().equals("File")) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        if (!FileStreamRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return;
        }
        // An empty argument list, a null first value or an unresolved type ends the check without
        // a result.
        List<ResolvedType> argValues = rule.getArgValues(functionCall);
        if (argValues.isEmpty()) {
            return;
        }
        ResolvedType argumentValue = argValues.get(0);
        if (argumentValue == null) {
            return;
        }
        TypeRef type = argumentValue.getResolvedType();
        if (type == null) {
            return;
        }
        // The constant is on the left, so a null type name counts as not a string and the argument
        // is kept.
        if ("System.String".equals(FileStreamRule.getTypeName(type))) {
            return;
        }
        results.add(argumentValue);
    }

    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectFileStream(functionCall);
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
