/*
 * Records TryUpdateModelAsync calls resolved on ControllerBase that meet three more tests. The
 * first argument's type must mix required and non-required public setters, no argument may be a
 * rank-1 System.String, and the root function must be a public ControllerBase method without
 * Bind-annotated parameter types. visit chains the predicates with short-circuit &&, so later ones
 * run only when earlier ones pass, then descends into the call.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TryUpdateModelVisitor extends DefaultNodeVisitor<Object, Object> {
    private final Pattern setterPattern = Pattern.compile("set_.*");
    private List<FunctionCall> candidates = new ArrayList<>();
    final TryUpdateModelRule owner;

    public List<FunctionCall> getCandidates() {
        return candidates;
    }

    /**
     * The owner's raw name must equal ControllerBase exactly, so a call resolved to a subclass
     * owner is rejected; parentLacksBindAttribute instead uses implementsType. At least one
     * argument value is required.
     */
    public Boolean isTryUpdateCall(FunctionCall call) {
        if (call == null) {
            return false;
        }

        FunctionDescriptor desc = call.resolveFunction();
        if (desc == null) {
            return false;
        }

        if (!"TryUpdateModelAsync".equals(desc.getName())) {
            return false;
        }

        TypeMeta type = desc.getOwner();
        if (type == null) {
            return false;
        }

        if (!type.getRawName().equals("Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return false;
        }

        List resolvedTypes = owner.getArgValues(call);
        if (resolvedTypes != null && !resolvedTypes.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Inspects only the first argument value. An empty argument list, an unresolved or non-public
     * type, a Bind annotation or an empty method list each yield false.
     */
    public Boolean hasValidBindingParameter(FunctionCall call) {
        List resolvedTypes = owner.getArgValues(call);
        if (resolvedTypes != null && !resolvedTypes.isEmpty()) {
            ResolvedType firstArgType = (ResolvedType) resolvedTypes.get(0);
            TypeRef type = firstArgType.getResolvedType();

            if (type == null) {
                return false;
            }

            TypeMeta typeMeta = type.getTypeMeta();
            if (typeMeta == null) {
                return false;
            }

            if (!typeMeta.hasModifiers(Modifier.PUBLIC)) {
                return false;
            }

            if (owner.hasAnnotation(typeMeta, "Microsoft.AspNetCore.Mvc.BindAttribute")) {
                return false;
            }

            FluentList<FunctionDescriptor> methods = typeMeta.getAllMethods();

            if (methods != null && !methods.isEmpty()) {
                // Required means a public set_ method with Required or BindRequired. Non-required
                // means a public set_ method with neither Required nor BindNever.
                Boolean hasRequired = false;
                for (FunctionDescriptor method : methods) {
                    if (method.isPublic()
                            && setterPattern.matcher(method.getName()).matches()
                            && (owner.hasAnnotation(method, "System.ComponentModel.DataAnnotations.RequiredAttribute")
                            || owner.hasAnnotation(method, "Microsoft.AspNetCore.Mvc.ModelBinding.BindRequiredAttribute"))) {
                        hasRequired = true;
                        break;
                    }
                }

                Boolean hasNonRequired = false;
                for (FunctionDescriptor method : methods) {
                    if (method.isPublic()
                            && setterPattern.matcher(method.getName()).matches()
                            && !owner.hasAnnotation(method, "System.ComponentModel.DataAnnotations.RequiredAttribute")
                            && !owner.hasAnnotation(method, "Microsoft.AspNetCore.Mvc.ModelBinding.BindNeverAttribute")) {
                        hasNonRequired = true;
                        break;
                    }
                }

                // Example: a model with Required on set_Email and an unannotated set_Role has both
                // kinds, so the result is true.
                if (hasRequired && hasNonRequired) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true as soon as one argument value resolves to System.String with rank 1. An
     * unresolved argument type or missing metadata met before that returns false.
     */
    public Boolean allParametersAreStrings(FunctionCall call) {
        List<ResolvedType> resolvedTypes = owner.getArgValues(call);
        if (resolvedTypes == null || resolvedTypes.size() == 0) {
            return false;
        }

        for (ResolvedType resolvedType : resolvedTypes) {
            TypeRef type = resolvedType.getResolvedType();
            if (type == null) {
                return false;
            }
            TypeMeta typeMeta = type.getTypeMeta();

            if (typeMeta == null) {
                return false;
            }

            // Example: for argument values (model, prefix) where prefix is System.String with rank
            // 1, the result is true, and visit then drops the call.
            if (typeMeta.getRawName().equals("System.String") && type.getRank() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when the call's root function is public, is owned by a type implementing
     * ControllerBase, and none of its parameter types carries Bind. A missing root, descriptor or
     * owner gives false.
     */
    public Boolean parentLacksBindAttribute(FunctionCall call) {
        FunDecl fun = call.getRoot();
        if (fun == null) {
            return false;
        }

        FunctionDescriptor desc = fun.getDefaultFunMeta();
        if (desc == null) {
            return false;
        }

        if (!desc.isPublic()) {
            return false;
        }

        TypeMeta type = desc.getOwner();
        if (type == null) {
            return false;
        }

        if (!TryUpdateModelRule.implementsType(type, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return false;
        }

        TypeRef[] argTypes = desc.getParamTypes();
        int length = argTypes.length;

        for (int i = 0; i < length; ++i) {
            TypeRef paramType = argTypes[i];
            TypeMeta meta = paramType.getTypeMeta();
            if (owner.hasAnnotation(meta, "Microsoft.AspNetCore.Mvc.BindAttribute")) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Object visit(FunctionCall call, Object o) {
        // The null test comes first, so the predicates are never handed a null call.
        if (call != null && isTryUpdateCall(call) && hasValidBindingParameter(call) && !allParametersAreStrings(call)
                && parentLacksBindAttribute(call)) {
            candidates.add(call);
        }

        // Traversal continues into the call's children whether or not the call was recorded.
        super.accept((ProgramNode) call, o);
        return null;
    }

    public TryUpdateModelVisitor(TryUpdateModelRule rule) {
        owner = rule;
    }
}
