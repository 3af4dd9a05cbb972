/*
 * Collects function declarations that meet all four tests. Each is a public instance method of a
 * ControllerBase subtype without NonAction, returns an IActionResult type, and takes a public
 * parameter type that mixes required and non-required public setters. Its root function must also
 * have no Bind-annotated parameter type. visit evaluates the four predicates for each FunDecl,
 * records the declaration when all hold, then descends. The ActionMethodChecker owner supplies
 * annotation and type lookups.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OverPostingActionVisitor extends DefaultNodeVisitor<Object, Object> {
    private final Pattern setterPattern = Pattern.compile("set_.*");
    private List<FunDecl> candidates = new ArrayList<>();
    final ActionMethodChecker owner;

    public List<FunDecl> getCandidates() {
        return candidates;
    }

    /**
     * Any failing step returns false. Only a resolved, public, non-static member of a
     * ControllerBase subtype without NonAction returns true.
     */
    public Boolean isActionCandidate(FunDecl fun) {
        if (fun == null) {
            return false;
        }

        FunctionDescriptor desc = fun.getDefaultFunMeta();

        if (desc == null) {
            return false;
        }

        TypeMeta owningType = desc.getOwner();
        if (owningType == null) {
            return false;
        }
        Boolean implementsControllerBase = ActionMethodChecker.implementsType(owningType, "Microsoft.AspNetCore.Mvc.ControllerBase");
        if (!implementsControllerBase) {
            return false;
        }

        if (!desc.isPublic()) {
            return false;
        }
        if (desc.isStaticOrTopLevel()) {
            return false;
        }

        Boolean isNonAction = owner.hasAnnotation(desc, "Microsoft.AspNetCore.Mvc.NonActionAttribute");
        if (isNonAction) {
            return false;
        }

        return true;
    }

    /**
     * Scans parameter types in order and returns true at the first type holding both kinds of
     * setter. A parameter whose type is unresolved, non-public or Bind-annotated, or whose method
     * list is null, stops the scan with false.
     */
    public Boolean hasBindingConflict(FunDecl fun) {
        FunctionDescriptor desc = fun.getDefaultFunMeta();
        if (desc == null) {
            return false;
        }
        TypeRef[] paramTypes = desc.getParamTypes();

        if (paramTypes == null || paramTypes.length == 0) {
            return false;
        }

        for (TypeRef paramType : paramTypes) {
            TypeMeta type = paramType.getTypeMeta();
            if (type == null) {
                return false;
            }
            if (!type.hasModifiers(Modifier.PUBLIC)) {
                return false;
            }

            if (owner.hasAnnotation(type, "Microsoft.AspNetCore.Mvc.BindAttribute")) {
                return false;
            }

            FluentList<FunctionDescriptor> methods = type.getAllMethods();
            if (methods == null) {
                return false;
            }

            // A setter counts as required when it is public, named set_ and carries Required or
            // BindRequired.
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

            // A setter counts as non-required when it is public, named set_ and carries neither
            // Required nor BindNever. Example: set_Name with Required plus an unannotated
            // set_IsAdmin makes both flags true, so the type conflicts.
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

            if (hasRequired && hasNonRequired) {
                return true;
            }
        }

        return false;
    }

    public Boolean returnsActionResult(FunDecl fun) {
        FunctionDescriptor desc = fun.getDefaultFunMeta();
        if (desc == null) {
            return false;
        }
        // The method type must resolve to a type implementing IActionResult, so a method whose
        // type is a plain model class fails.
        TypeRef returnType = desc.getMethodType();
        if (returnType == null) {
            return false;
        }
        TypeMeta type = returnType.getTypeMeta();
        if (type == null) {
            return false;
        }
        if (ActionMethodChecker.implementsType(type, "Microsoft.AspNetCore.Mvc.IActionResult")) {
            return true;
        }
        return false;

    }

    /**
     * Examines the function returned by getRoot rather than fun itself, and returns true at the
     * first parameter type annotated Bind. An unresolved parameter type stops the scan with false.
     */
    public Boolean parentHasBindParameter(FunDecl fun) {
        FunDecl parent = fun.getRoot();
        if (parent == null) {
            return false;
        }
        FunctionDescriptor desc = parent.getDefaultFunMeta();
        if (desc == null) {
            return false;
        }
        TypeRef[] paramTypes = desc.getParamTypes();

        if (paramTypes == null || paramTypes.length == 0) {
            return false;
        }

        for (TypeRef paramType : paramTypes) {
            TypeMeta type = paramType.getTypeMeta();
            if (type == null) {
                return false;
            }
            if (owner.hasAnnotation(type, "Microsoft.AspNetCore.Mvc.BindAttribute")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object visit(FunDecl fun, Object o) {
        if (fun != null) {
            Boolean isAction = isActionCandidate(fun);
            // All four predicates run for each non-null declaration before they are combined, so
            // hasBindingConflict and the others execute even when isActionCandidate is false.
            Boolean hasConflict = hasBindingConflict(fun);
            Boolean returnsResult = returnsActionResult(fun);
            // Inverted, so a root function with a Bind-annotated parameter type suppresses the
            // candidate.
            Boolean notBindParam = !parentHasBindParameter(fun);

            Boolean candidacy = isAction && hasConflict && returnsResult && notBindParam;
            if (candidacy) {
                candidates.add(fun);
            }
        }
        // Descends even when the declaration was rejected, so nested declarations are still
        // checked.
        super.accept((ProgramNode) fun, o);
        return null;
    }

    public OverPostingActionVisitor(ActionMethodChecker checker) {
        owner = checker;
    }
}
