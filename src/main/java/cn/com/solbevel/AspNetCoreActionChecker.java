/*
 * Decides through methodSignature whether a function is an ASP.NET Core controller action that
 * changes data and has no anti-forgery check. isValidControllerAction first requires a public
 * instance member of a ControllerBase subtype with a resolved return type, an IActionResult return
 * or result, and at least one parameter. It then asks isDataChangingAction, which tries name,
 * attribute, parameter-type and save-call tests in turn. Anti-forgery attributes are applied last,
 * and any one of them removes the function from the result.
 */
package cn.com.solbevel;

import java.util.List;

public class AspNetCoreActionChecker extends SecurityRule {

    private boolean isValidControllerAction(FunctionDescriptor function) {
        // Non-public, static and top-level functions are never actions, so they are rejected
        // before the owner is looked up.
        if (!function.isPublic() || function.isStaticOrTopLevel()) {
            return false;
        }
        TypeMeta owner = function.getOwner();
        if (owner == null) {
            return false;
        }
        if (!implementsType(owner, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
            return false;
        }
        TypeRef returnType = function.getMethodType();
        if (returnType == null) {
            return false;
        }
        TypeMeta returnOwner = returnType.getTypeMeta();
        // collect terminal statements whose value is an IActionResult
        FunDecl declaration = function.getDeclaration();
        ActionCheckerResultCollector collector = new ActionCheckerResultCollector(this);
        declaration.accept(collector, null);
        // Either condition is enough: a declared return type implementing IActionResult, or at
        // least one result found by the collector in the body. The function is rejected only when
        // both fail.
        if (!implementsType(returnOwner, "Microsoft.AspNetCore.Mvc.IActionResult")
                && collector.getResults().size() < 1) {
            return false;
        }
        // Actions without parameters are skipped. The same list is passed on so
        // isDataChangingAction can inspect each parameter.
        List list = getParameters(function);
        if (list.size() < 1) {
            return false;
        }
        // Exclusions by attribute come after the data-changing test, so a non-changing action
        // returns false whatever its attributes.
        if (!isDataChangingAction(function, list)) return false;
        if (hasAnnotation(function, "Microsoft.AspNetCore.Mvc.NonActionAttribute")) {
            return false;
        }
        if (hasAnnotation(function, "Microsoft.AspNetCore.Mvc.ValidateAntiForgeryTokenAttribute")) {
            return false;
        }
        // The class-level attribute protects the method only when the method does not carry
        // IgnoreAntiforgeryToken. With that attribute present, the method is still reported.
        if (hasAnnotation(owner,
                "Microsoft.AspNetCore.Mvc.AutoValidateAntiforgeryTokenAttribute") &&
                !hasAnnotation(function, "Microsoft.AspNetCore.Mvc.IgnoreAntiforgeryTokenAttribute")) {
            return false;
        }
        return true;
    }

    /**
     * Returns true at the first test that fires, in this order: Delete name prefix, a
     * BindAttribute parameter, an ActionName of Delete, public setters on a parameter type, and a
     * save call found through SaveChangesChecker.
     */
    private boolean isDataChangingAction(FunctionDescriptor function, List<VariableDeclaration> list) {
        if (function.getName().startsWith("Delete")) {
            return true;
        }
        if (list.stream().anyMatch(param ->
                hasAnnotation(param, "Microsoft.AspNetCore.Mvc.BindAttribute"))) {
            return true;
        }
        // Looks for an ActionNameAttribute among the function's used types whose entry values are
        // named Delete. A method named Remove with ActionName Delete still counts.
        if (function.getUsedTypes().stream().anyMatch(attribute ->
                "Microsoft.AspNetCore.Mvc.ActionNameAttribute".equals(getTypeName(attribute.getType())) &&
                attribute.getEntries().entrySet().stream().anyMatch(entry ->
                entry.getValue().getValue().isNamed("Delete")))) {
            return true;
        }
        // A parameter type counts when it is public and has a public instance method starting with
        // set_ that takes exactly one parameter.
        for (int i = 0; i < list.size(); i++) {
            VariableDeclaration parameter = list.get(i);
            TypeMeta type = parameter.getType().getTypeMeta();
            if (type.hasModifiers(Modifier.PUBLIC) &&
                    type.getAllMethods().stream().anyMatch(setter ->
                    setter.isPublic() && !setter.isStaticOrTopLevel()
                            && setter.getName().startsWith("set_") &&
                            getParameters(setter).size() == 1)) {
                return true;
            }
        }
        // anyOverriddenMatches decides which functions the SaveChangesChecker body scan is run on.
        if (anyOverriddenMatches(function, new SaveChangesChecker(this))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean methodSignature(FunctionDescriptor function) {
        // A matching action returns true. Otherwise the base rule's check runs, its result is
        // dropped, and false is returned.
        if (isValidControllerAction(function)) {
            return true;
        }
        super.methodSignature(function);
        return false;
    }

    @Override
    public String getId() {
        return "64377A7C-0B2F-4D75-9AA6-E41888032D9B";
    }

}
