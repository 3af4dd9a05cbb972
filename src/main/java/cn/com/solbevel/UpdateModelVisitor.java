/*
 * Walks a tree and, for each resolved UpdateModel or TryUpdateModel call on a
 * System.Web.Mvc.Controller type, records the arguments whose type implements
 * System.Web.Mvc.IValueProvider. A call is dropped when any argument is a one-dimensional string
 * array, or when a type in the first argument's super-type set carries BindAttribute.
 * UpdateModelValueProviderRule supplies getArgValues and reads the results after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class UpdateModelVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ResolvedType> results = new ArrayList<ResolvedType>();
    final UpdateModelValueProviderRule rule;

    public UpdateModelVisitor(UpdateModelValueProviderRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getResults() {
        return results;
    }

    private void collectUpdateModel(FunctionCall functionCall) {
        FunctionDescriptor fun1 = functionCall.resolveFunction();
        if (fun1 == null) {
            return;
        }
        String updaterName = fun1.getName();
        // Any other name falls through, and the method does nothing.
        if ("TryUpdateModel".equals(updaterName)
                || "UpdateModel".equals(updaterName)) {
            TypeMeta typeMeta = fun1.getOwner();
            if (typeMeta == null) {
                return;
            }
            if (!UpdateModelValueProviderRule.implementsType(typeMeta, "System.Web.Mvc.Controller")) {
                return;
            }
            List<ResolvedType> argValues = rule.getArgValues(functionCall);
            if (argValues.isEmpty()) {
                return;
            }
            // 参数中含有一维字符串数组时跳过
            for (ResolvedType internalArgValue : argValues) {
                TypeRef internalArgType = internalArgValue.getResolvedType();
                // Arguments with no resolved type cannot be a string array and are passed over.
                if (internalArgType == null) {
                    continue;
                }
                // All three must hold: the element type's name is System.String, it is an array
                // type, and its rank is 1.
                if ("System.String".equals(UpdateModelValueProviderRule.getTypeName(internalArgType.getElementType()))
                        && internalArgType instanceof ArrayTypeBase
                        && internalArgType.getRank() == 1) {
                    // One matching argument, such as a string[], drops the whole call before any
                    // IValueProvider check.
                    return;
                }
            }
            // The model type is taken from the first argument; an unresolved type or TypeMeta ends
            // the check.
            TypeRef type = argValues.get(0).getResolvedType();
            if (type == null) {
                return;
            }
            TypeMeta assumedType = type.getTypeMeta();
            if (assumedType == null) {
                return;
            }
            // 模型类型带有Bind特性时跳过
            for (TypeMeta subClass : assumedType.getSuperTypeSet()) {
                if (rule.hasAnnotation(subClass, "System.Web.Mvc.BindAttribute")) {
                    return;
                }
            }
            for (ResolvedType arg : argValues) {
                TypeRef argType = arg.getResolvedType();
                if (argType == null) {
                    continue;
                }
                TypeMeta argClass = argType.getTypeMeta();
                // Every argument implementing IValueProvider is recorded, not just the first, and
                // the first argument itself may qualify.
                if (argClass != null && UpdateModelValueProviderRule.implementsType(argClass, "System.Web.Mvc.IValueProvider")) {
                    results.add(arg);
                }
            }
        }
    }

    @Override
    public Object visit(FunctionCall functionCall, Object o) {
        collectUpdateModel(functionCall);
        // The call is examined before the inherited accept continues the traversal.
        super.accept((ProgramNode) functionCall, o);
        return null;
    }
}
