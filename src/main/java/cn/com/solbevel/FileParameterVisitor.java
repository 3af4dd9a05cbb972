/*
 * For each call in a walk, records the second argument value of File calls on types implementing
 * Microsoft.AspNetCore.Mvc.ControllerBase. The argument is recorded only when its resolved type
 * name is System.String.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class FileParameterVisitor extends DefaultNodeVisitor<Object, Object> {

    final FileParameterRule rule;

    public FileParameterVisitor(FileParameterRule rule) {
        this.rule = rule;
    }

    private List<ResolvedType> found = new ArrayList<>();

    public List<ResolvedType> getFound() {
        return found;
    }

    private void checkFileParameter(FunctionCall call) {
        FunctionDescriptor method = call.resolveFunction();
        if (method == null) return;

        String functionName = method.getName();
        // An exact, case-sensitive match on the name File; overloads are told apart only by the
        // argument checks below.
        if (!functionName.equals("File")) {
            return;
        }

        TypeMeta clazz = method.getOwner();
        if (clazz == null) return;

        if (!FileParameterRule.implementsType(clazz, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return;
        }

        List<ResolvedType> args = rule.getArgValues(call);
        // Fewer than two argument values leaves no second argument to inspect.
        if(args.size() < 2){
            return;
        }

        // Index 1 is the second argument; the first is never examined.
        ResolvedType fileParamValue = args.get(1);
        if (fileParamValue == null) {
            return;
        }

        TypeRef fileParameterType = fileParamValue.getResolvedType();
        if(fileParameterType == null){
            return;
        }

        String signatureName = FileParameterRule.getTypeName(fileParameterType);
        // Any other type name, or a null one, leaves the argument out.
        if(!"System.String".equals(signatureName)){
            return;
        }

        found.add(fileParamValue);
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        checkFileParameter(call);
        super.accept((ProgramNode) call, arg);
        return null;
    }
}
