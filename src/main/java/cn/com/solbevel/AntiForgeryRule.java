/*
 * Flags public instance methods of ControllerBase-derived types that look like state-changing
 * actions but carry no HttpPost attribute and no AcceptVerbs argument naming POST. methodSignature
 * delegates to isUnprotectedAction, which applies a chain of early-return filters. The filters
 * check for a controller owner, then an action-result return type or returned value, then at least
 * one parameter, then isStateChanging, then the attribute checks. isStateChanging looks for
 * positive signs in a fixed order, ending with overridden methods that save through a DbContext.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Map;

public class AntiForgeryRule extends SecurityRule {

  /**
   * Returns true only when every filter passes; a missing owner or return type ends the check with
   * false.
   */
  private boolean isUnprotectedAction(FunctionDescriptor method) {
    if (method.isPublic() && !method.isStaticOrTopLevel()) {
      TypeMeta owner = method.getOwner();

      if (owner == null) {
        return false;
      }

      if (!implementsType(owner, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
        return false;
      }

      TypeRef returnType = method.getMethodType();

      if (returnType == null) {
        return false;
      }

      TypeMeta returnMeta = returnType.getTypeMeta();
      FunDecl declaration = method.getDeclaration();

      // The body is walked before the return-type test, so a method whose declared type is not
      // IActionResult still qualifies when one of its terminal statements resolves to an
      // IActionResult type.
      ActionResultCollector collector = new ActionResultCollector(this);

      declaration.accept(collector, null);

      if (!implementsType(returnMeta, "Microsoft.AspNetCore.Mvc.IActionResult")
          && collector.getResults().size() < 1) {
        return false;
      }

      List<VariableDeclaration> actionParameters = getParameters(method);

      // Parameterless actions are never reported.
      if (actionParameters.size() < 1) {
        return false;
      }

      if (!isStateChanging(method, actionParameters)) {
        return false;
      }

      if (hasAnnotation(method, "Microsoft.AspNetCore.Mvc.NonActionAttribute")) {
        return false;
      }
      if (hasAnnotation(method, "Microsoft.AspNetCore.Mvc.HttpPostAttribute")) {
        return false;
      }

      // When the used-type list is null, the AcceptVerbs scan is skipped and the method is
      // reported.
      if (method.getUsedTypes() != null) {
        for (Environment attr : method.getUsedTypes()) {
          TypeRef attrType = attr.getType();
          if (attrType == null) {
            continue;
          }

          if (!"Microsoft.AspNetCore.Mvc.AcceptVerbsAttribute".equals(getTypeName(attrType))) {
            continue;
          }

          // Each argument of an AcceptVerbs attribute is inspected, and a POST value alone or
          // inside an array constant marks the action as protected.
          PersistentHashMap<String, EnvironmentEntry> sourceArgs = attr.getEntries();

          if (sourceArgs != null) {
            if (sourceArgs.size() < 1) {
              continue;
            }

            for (Map.Entry<String, EnvironmentEntry> entry : sourceArgs.entrySet()) {
              ConstValue arg = entry.getValue().getValue();

              if (arg.isNamed("POST")) {
                return false;
              }

              if (!(arg instanceof ArrayConstant)) {
                continue;
              }

              ArrayConstant array = (ArrayConstant) arg;

              if (array.getContents().stream()
                  .anyMatch(
                      item -> {
                        return item.isNamed("POST");
                      })) {
                return false;
              }
            }
          }
        }

        // Reached only when no AcceptVerbs argument named POST.
        return true;
      } else {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns on the first positive sign in the order shown, with no weighting. Example:
   * DeleteItem(int id) is state-changing from the name test alone, before any attribute or
   * parameter is looked at.
   */
  private boolean isStateChanging(FunctionDescriptor method, List<VariableDeclaration> actionParameters) {
    if (method.getName().startsWith("Delete")) {
      return true;
    }

    if (actionParameters.stream()
        .anyMatch(param -> hasAnnotation(param, "Microsoft.AspNetCore.Mvc.BindAttribute"))) {
      return true;
    }

    if (method.getUsedTypes().stream()
        .anyMatch(
            attr -> {
              Environment item = attr;

              // Compares the short type name ActionNameAttribute, unlike the full names used by
              // the other attribute checks; any argument named Delete counts.
              if (item.getType() != null
                  && "ActionNameAttribute".equals(item.getType().getName())) {
                return item.getEntries().entrySet().stream()
                    .anyMatch(
                        entry -> {
                          EnvironmentEntry value = entry.getValue();
                          return value.getValue().isNamed("Delete");
                        });
              }

              return false;
            })) {
      return true;
    }

    if (hasAnnotation(method, "Microsoft.AspNetCore.Mvc.ValidateAntiForgeryTokenAttribute")) {
      return true;
    }

    // the first parameter is skipped
    for (int p = 1; p < actionParameters.size(); p++) {
      VariableDeclaration parameter = actionParameters.get(p);

      // For a public parameter type, a public instance method named set_ taking one parameter
      // counts as a sign. For example, a property Name exposes set_Name(value).
      TypeMeta meta = parameter.getType().getTypeMeta();

      if (meta.hasModifiers(Modifier.PUBLIC)) {
        boolean hasSetter =
            meta.getAllMethods().stream()
                .anyMatch(
                    x -> {
                      return x.isPublic()
                          && !x.isStaticOrTopLevel()
                          && x.getName().startsWith("set_")
                          && getParameters(x).size() == 1;
                    });

        if (hasSetter) {
          return true;
        }
      }
    }

    // Last check: an overridden method whose body calls SaveChanges or SaveChangesAsync on a
    // DbContext, as decided by DbContextSaveDetector.
    if (anyOverriddenMatches(method, new DbContextSaveDetector(this))) {
      return true;
    }

    return false;
  }

  @Override
  public boolean methodSignature(FunctionDescriptor method) {
    // A match returns true without the base check. Otherwise the base method still runs, but its
    // result is discarded and false is returned.
    if (isUnprotectedAction(method)) {
      return true;
    } else {
      super.methodSignature(method);
      return false;
    }
  }

  @Override
  public String getId() {
    return "FF22E33B-44CC-4EB1-B984-6B37D690EE62";
  }
}
