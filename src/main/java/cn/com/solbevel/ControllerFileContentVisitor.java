/*
 * Walks a program's calls and collects the first argument of each File call whose owner type
 * implements ControllerBase, unless that argument's type is System.String.
 * ControllerFileContentRule creates one visitor per lookup and reads getResults once the walk is
 * done.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ControllerFileContentVisitor extends DefaultNodeVisitor<Object, Object> {
    /**
     * Entries are added in visit order and are never de-duplicated, so each qualifying call adds
     * its own entry. getResults returns this same list object.
     */
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final ControllerFileContentRule rule;

    public ControllerFileContentVisitor(ControllerFileContentRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    /**
     * Reports the non-string first argument of File(...) calls on ControllerBase types. String
     * arguments and unresolved parts are skipped.
     */
    private void collectControllerFile(FunctionCall functionCall) {
        // A call that cannot be resolved gives null and is skipped.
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
        // This check keeps File methods declared on types outside the ControllerBase hierarchy out
        // of the results.
        if (!ControllerFileContentRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return;
        }
        List<ResolvedType> arguments = rule.getArgValues(functionCall);
        // A null or empty argument list ends the check.
        if (arguments == null || (arguments != null && arguments.size() < 1)) {
            return;
        }
        ResolvedType argumentValue = arguments.get(0);
        if (argumentValue == null) {
            return;
        }
        TypeRef type = argumentValue.getResolvedType();
        if (type == null) {
            return;
        }
        // Example: File(path) with a System.String first argument is dropped, while a first
        // argument of any other resolved type, such as a byte array, is reported.
        if ("System.String".equals(ControllerFileContentRule.getTypeName(type))) {
            return;
        }
        results.add(argumentValue);
    }

    /**
     * Checks first, then the parent's ProgramNode overload keeps the walk going into nested calls.
     */
    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectControllerFile(functionCall);
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
