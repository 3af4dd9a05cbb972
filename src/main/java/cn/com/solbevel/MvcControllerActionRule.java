/*
 * Reports public instance actions of System.Web.Mvc Controller types that return an ActionResult,
 * take at least one parameter and carry none of NonAction, HttpPost or AcceptVerbs. Such an action
 * is reported when its name starts with Delete or a parameter type exposes a public setter.
 * methodSignature applies these gates and calls hasPublicSetter last.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

public class MvcControllerActionRule extends SecurityRule {
  /**
   * matcher().matches() needs the whole name to fit, so Delete.* means the name begins with
   * Delete.
   */
  private final Pattern deletePattern = Pattern.compile("Delete.*");
  private final Pattern setterPattern = Pattern.compile("set_.*");

  /**
   * Scans every method of each public parameter type for a public instance set_ method whose
   * parameter-type array has length exactly two.
   */
  public boolean hasPublicSetter(FunctionDescriptor method) {
    for (TypeRef paramType : method.getParamTypes()) {
      TypeMeta paramMeta = paramType.getTypeMeta();

      // An unresolved parameter type ends the scan with false, even if a later parameter would
      // qualify.
      if (paramMeta == null) {
        return false;
      }

      if (paramMeta.hasModifiers(Modifier.PUBLIC)) {
        TypeMeta owner = paramMeta;

        for (FunctionDescriptor ownerMethod : owner.getAllMethods()) {
          if (setterPattern.matcher(ownerMethod.getName()).matches()
              && ownerMethod.isPublic()
              && !ownerMethod.isStaticOrTopLevel()) {
            if (ownerMethod.getParamTypes().length == 2) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  @Override
  public boolean methodSignature(FunctionDescriptor method) {
    TypeMeta owner = method.getOwner();

    if (owner == null) {
      return false;
    }

    TypeRef returnType = method.getMethodType();

    if (returnType == null) {
      return false;
    }

    if (!implementsType(owner, "System.Web.Mvc.Controller")) {
      return false;
    }

    TypeMeta returnMeta = returnType.getTypeMeta();

    if (returnMeta == null) {
      return false;
    }

    // Any AcceptVerbs attribute excludes the method, whatever verbs it lists. Example:
    // DeleteUser(int id) returning an ActionResult on a Controller subclass is reported by name
    // alone.
    if (implementsType(returnMeta, "System.Web.Mvc.ActionResult")
        && !method.isStaticOrTopLevel()
        && method.isPublic()
        && method.getParamTypes().length > 0
        && !hasAnnotation(method, "System.Web.Mvc.NonActionAttribute")
        && !hasAnnotation(method, "System.Web.Mvc.HttpPostAttribute")
        && !hasAnnotation(method, "System.Web.Mvc.AcceptVerbsAttribute")) {
      if (deletePattern.matcher(method.getName()).matches()) {
        return true;
      }

      if (hasPublicSetter(method)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String getId() {
    return "7B41241B-9B2A-4545-BED3-903FF1F9563F";
  }
}
