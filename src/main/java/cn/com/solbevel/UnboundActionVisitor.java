package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Flags function declarations that are public instance actions of an MVC Controller, return an
 * ActionResult, take a parameter type with both a required and an optional public setter, and
 * whose enclosing function has no Bind-annotated parameter type. visit evaluates the four
 * predicates for each declaration, then continues into its children, so nested declarations are
 * judged on their own.
 */
public class UnboundActionVisitor extends DefaultNodeVisitor<Object, Object> {

    private final Pattern setterPattern = Pattern.compile("set_.*");

    private List<FunDecl> findings = new ArrayList<>();

    final UnboundActionChecker owner;

    public UnboundActionVisitor(UnboundActionChecker owner) {
        this.owner = owner;
    }

    public List<FunDecl> getFindings() { return findings; }

    /**
     * Requires, in order, a resolved descriptor, an owner implementing Controller, public
     * visibility, not static or top-level, and no NonAction annotation; the first failing check
     * returns false.
     */
    public Boolean isPublicControllerAction(FunDecl method) {
        FunctionDescriptor methodSymbol = method.getDefaultFunMeta();
        if (methodSymbol == null)
            return false;

        TypeMeta parentSymbol = methodSymbol.getOwner();
        if (parentSymbol == null)
            return false;

        if (!UnboundActionChecker.implementsType(parentSymbol, "System.Web.Mvc.Controller"))
            return false;

        if (!methodSymbol.isPublic())
            return false;

        if (methodSymbol.isStaticOrTopLevel())
            return false;

        if (this.owner.hasAnnotation(methodSymbol, "System.Web.Mvc.NonActionAttribute"))
            return false;

        return true;
    }

    /**
     * Returns true as soon as one parameter type is public, lacks the Bind annotation and has at
     * least one public set_ method with RequiredAttribute and one without. A parameter failing the
     * resolution, public or Bind check ends the search with false, even if a later parameter would
     * qualify: with (Secret s, Model m), a non-public Secret returns false before Model is looked
     * at.
     */
    public Boolean hasBindableModel(FunDecl method) {
        FunctionDescriptor methodSymbol = method.getDefaultFunMeta();
        if (methodSymbol == null)
            return false;
        TypeRef[] params = methodSymbol.getParamTypes();
        if (params == null || params.length == 0)
            return false;

        for (TypeRef paramType : params) {
            TypeMeta typeSymbol = paramType.getTypeMeta();
            if (typeSymbol == null)
                return false;

            if (!typeSymbol.hasModifiers(Modifier.PUBLIC))
                return false;
            if (this.owner.hasAnnotation(typeSymbol, "System.Web.Mvc.BindAttribute"))
                return false;

            FluentList<FunctionDescriptor> setters = typeSymbol.getAllMethods();
            if (setters == null)
                return false;

            boolean hasRequireProperty = false;
            boolean hasOptionalProperty = false;

            // Each loop keeps only the value for the last setter tested, so the break is what
            // preserves a true result; without it a later non-matching setter would reset the
            // flag. The second loop works the same way for setters without the annotation.
            for (FunctionDescriptor setter : setters) {
                hasRequireProperty = setter.isPublic()
                        && setterPattern.matcher(setter.getName())
                        .matches()
                        && this.owner
                        .hasAnnotation(
                                setter,
                                "System.ComponentModel.DataAnnotations.RequiredAttribute");
                if (hasRequireProperty)
                    break;
            }
            for (FunctionDescriptor setter : setters) {
                hasOptionalProperty = setter.isPublic()
                        && setterPattern.matcher(setter.getName())
                        .matches()
                        && !this.owner
                        .hasAnnotation(
                                setter,
                                "System.ComponentModel.DataAnnotations.RequiredAttribute");
                if (hasOptionalProperty)
                    break;
            }
            // A parameter with only required or only optional setters does not end the loop; the
            // next parameter is tried.
            if (hasRequireProperty && hasOptionalProperty)
                return true;
        }
        return false;
    }

    /**
     * True only when the declared return type resolves and implements ActionResult; an unresolved
     * return type gives false.
     */
    public Boolean returnsActionResult(FunDecl method) {
        FunctionDescriptor methodSymbol = method.getDefaultFunMeta();
        if (methodSymbol == null)
            return false;

        TypeRef returnType = methodSymbol.getMethodType();
        if (returnType == null)
            return false;

        TypeMeta t4 = returnType.getTypeMeta();
        if (t4 != null && UnboundActionChecker.implementsType(t4, "System.Web.Mvc.ActionResult"))
            return true;
        else
            return false;
    }

    /**
     * Checks the function returned by getRoot and returns true on the first parameter type
     * carrying the Bind annotation; an unresolved parameter type returns false at once, so a later
     * Bind-annotated parameter is not seen.
     */
    public Boolean hasBindAttributeCaller(FunDecl method) {
        FunDecl caller = method.getRoot();
        if (caller == null)
            return false;

        FunctionDescriptor callerFunction = caller.getDefaultFunMeta();
        if (callerFunction == null)
            return false;

        TypeRef[] parameters = callerFunction.getParamTypes();

        if (parameters == null || parameters.length == 0)
            return false;

        for (TypeRef paramType : parameters) {
            TypeMeta typeSymbol = paramType.getTypeMeta();
            if (typeSymbol == null)
                return false;

            if (this.owner.hasAnnotation(typeSymbol, "System.Web.Mvc.BindAttribute"))
                return true;
        }

        return false;
    }

    @Override
    public Object visit(FunDecl method, Object unused) {
        if (method != null) {
            // All four predicates are evaluated for every declaration without short-circuit, so
            // each does its own descriptor lookup even when an earlier one has already failed.
            Boolean PublicControllerAction = isPublicControllerAction(method);
            Boolean BindableModel = hasBindableModel(method);
            Boolean ReturnsActionResult = returnsActionResult(method);
            // Negated so that the combination below requires all four conditions to hold.
            Boolean BindAttributeNotCaller = !hasBindAttributeCaller(method);

            Boolean UnBoundMethods = (PublicControllerAction && BindableModel
                    && ReturnsActionResult && BindAttributeNotCaller);

            if (UnBoundMethods)
                this.findings.add(method);
        }
        super.accept((ProgramNode) method, unused);
        return null;

    }
}
