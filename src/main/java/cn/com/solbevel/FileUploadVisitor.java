/*
 * Gathers the first argument value of each resolved call named File on a
 * ControllerBase-implementing type, skipping ones typed System.String. FileUploadRule constructs
 * one per lookup, so results never carry over between blocks.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class FileUploadVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final FileUploadRule rule;

    public FileUploadVisitor(FileUploadRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    private void collectFileParam(FunctionCall functionCall) {
        FunctionDescriptor fun1 = functionCall.resolveFunction();
        if (fun1 == null) {
            return;
        }
        // The name match is exact, so other ControllerBase methods fall through at once.
        if (!fun1.getName().equals("File")) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        if (!FileUploadRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return;
        }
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
        // A null type name does not equal the constant, so such an argument is still recorded.
        if ("System.String".equals(FileUploadRule.getTypeName(type))) {
            return;
        }
        results.add(argumentValue);
    }

    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectFileParam(functionCall);
        // Check first, then the inherited accept carries the walk on from this call.
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
