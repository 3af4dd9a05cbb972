/*
 * Reports System.Web.Mvc controller actions that return an ActionResult, are public instance
 * methods with at least one parameter, and carry neither NonAction nor ValidateAntiForgeryToken.
 * Among those, a name starting with Delete matches at once. Otherwise isPublicSetterAction scans
 * the parameter types for a setter. Both patterns are compiled once per rule instance and reused
 * on every call.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MvcPublicSetterActionChecker extends SecurityRule {

    /**
     * matches() needs the whole name, so Delete.* means "starts with Delete": DeleteItem matches,
     * SoftDelete does not.
     */
    private final Pattern deletePattern = Pattern.compile("Delete.*");

    /**
     * Whole-name match for setter methods, for example set_Name.
     */
    private final Pattern setterPattern = Pattern.compile("set_.*");

    /**
     * Parameters are checked in order. A parameter whose type cannot be resolved ends the scan
     * with false, even if a later parameter would qualify.
     */
    public boolean isPublicSetterAction(FunctionDescriptor function) {
        for (TypeRef paramType : function.getParamTypes()) {
            TypeMeta type = paramType.getTypeMeta();
            if (type == null) {
                return false;
            }
            if (type.hasModifiers(Modifier.PUBLIC)) {
                // the first setter found on a public parameter type decides the result
                for (FunctionDescriptor method : type.getAllMethods()) {
                    Matcher matcher = setterPattern.matcher(method.getName());
                    if (matcher.matches()) {
                        // A non-public, static or wrong-arity setter rejects the whole action at
                        // once, instead of moving on to the next setter or parameter.
                        if (!method.isPublic()) {
                            return false;
                        }
                        if (method.isStaticOrTopLevel()) {
                            return false;
                        }
                        List parameters = getParameters(method);
                        // A setter taking anything other than one argument, for example a key and
                        // a value, returns false.
                        if (parameters.size() != 1) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        // Reached when there are no parameters, no parameter type is public, or no public type has
        // a set_ method.
        return false;
    }

    @Override
    public boolean methodSignature(FunctionDescriptor function) {
        TypeMeta owner = function.getOwner();
        if (owner == null) {
            return false;
        }
        TypeRef returnType = function.getMethodType();
        if (returnType == null) {
            return false;
        }
        // Owners that are not controllers fall through to false. The return type is resolved only
        // for controllers.
        if (implementsType(owner, "System.Web.Mvc.Controller")) {
            TypeMeta returnOwner = returnType.getTypeMeta();
            if (returnOwner == null) {
                return false;
            }
            if (implementsType(returnOwner, "System.Web.Mvc.ActionResult")
                    && !function.isStaticOrTopLevel()
                    && function.isPublic()
                    && function.getParamTypes().length > 0
                    && !hasAnnotation(function, "System.Web.Mvc.NonActionAttribute")
                    && !hasAnnotation(function, "System.Web.Mvc.ValidateAntiForgeryTokenAttribute")) {
                // The Delete name test runs before the setter scan, so a Delete action matches
                // even when its parameters have only non-public types.
                Matcher deleteMatcher = deletePattern.matcher(function.getName());
                if (deleteMatcher.matches()) {
                    return true;
                }
                if (isPublicSetterAction(function)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getId() {
        return "BB9F200C-7260-4090-AC90-A4DA7E14BC51";
    }

}
