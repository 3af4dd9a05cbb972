/*
 * Records the first argument of each resolved call named File on a type implementing
 * Microsoft.AspNetCore.Mvc.ControllerBase, unless that argument's type name is System.String.
 * FileParamRule creates it, passes itself for getArgValues, and reads getResults once the walk
 * ends.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class FileParamVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final FileParamRule rule;

    public FileParamVisitor(FileParamRule rule) {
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
        // The name match is exact and case-sensitive; overloads are not told apart here, only the
        // first argument's type is.
        if (!fun1.getName().equals("File")) {
            return;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (typeMeta == null) {
            return;
        }
        if (!FileParamRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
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
        // Only first arguments whose type name is something other than System.String are kept.
        if (FileParamRule.getTypeName(type).equals("System.String")) {
            return;
        }
        results.add(argumentValue);
    }

    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectFileParam(functionCall);
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
