/*
 * Walks a program tree and gathers public methods of types that implement
 * System.Web.Http.ApiController when their input carries a validation attribute and none of the
 * method's in-neighbors is ModelStateDictionary.get_IsValid. For each visited FunDecl, visit
 * checks ownership and visibility first. It then tries hasValidationAttributeParam, which looks at
 * attributes on the parameters themselves, or hasValidatedMember, which looks at attributes on the
 * fields and methods of the parameter types. Only after one of those succeeds does it call
 * isValidGetter. Matches build up in collectedMembers, which the rule reads once traversal ends.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ApiControllerValidationCollector extends DefaultNodeVisitor<Object, Object> {
    /**
     * Starts empty for each new collector and grows across the whole traversal;
     * getCollectedMembers returns this same list, not a copy.
     */
    private List<FunDecl> collectedMembers = new ArrayList<>();
    final ApiControllerValidationRule owner;

    public ApiControllerValidationCollector(ApiControllerValidationRule owner) {
        super();
        this.owner = owner;
    }

    public List<FunDecl> getCollectedMembers() {
        return collectedMembers;
    }

    /**
     * Returns true at the first parameter attribute whose type implements ValidationAttribute; a
     * method with no nested declarations, or none with such attributes, yields false.
     */
    public boolean hasValidationAttributeParam(FunDecl m) {
        List<VariableDeclaration> components = m.getNestedDecls();
        for (VariableDeclaration param : components) {
            Set<? extends Environment> attributes = param.getAttributes();
            for (Environment annotation : attributes) {
                TypeRef qualifiedName = annotation.getType();
                if (ApiControllerValidationRule.implementsType(qualifiedName.getTypeMeta(), "System.ComponentModel.DataAnnotations.ValidationAttribute")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasValidatedMember(FunDecl method) {
        FunctionDescriptor jvmMethod = method.getDefaultFunMeta();
        // Parameter types come from the function descriptor rather than the declaration; a type
        // with no resolved meta is skipped instead of failing.
        List<TypeRef> parameterTypes = ApiControllerValidationRule.getParamExprs(jvmMethod);
        for (TypeRef parameterType : parameterTypes) {
            TypeMeta parameterTypeMeta = parameterType.getTypeMeta();
            if (parameterTypeMeta == null) {
                continue;
            }

            // First checks the attributes on every field of the parameter type; one implementing
            // ValidationAttribute is enough to return true.
            Collection<FieldMeta> fields = parameterTypeMeta.getSymbolValuesAlt();
            for (FieldMeta field : fields) {
                Set<Environment> annotations = field.getContexts();
                for (Environment annotationUsage : annotations) {
                    TypeRef annotationQualifiedName = annotationUsage.getType();
                    TypeMeta annotationTypeMeta = annotationQualifiedName.getTypeMeta();
                    if (ApiControllerValidationRule.implementsType(annotationTypeMeta, "System.ComponentModel.DataAnnotations.ValidationAttribute")) {
                        return true;
                    }
                }
            }

            // Then checks the environments returned by getUsedTypes for every method of the same
            // parameter type, using the same ValidationAttribute test.
            FluentList<FunctionDescriptor> methods = parameterType.getTypeMeta().getAllMethods();
            for (FunctionDescriptor method1 : methods) {
                Set<Environment> annotations = method1.getUsedTypes();
                for (Environment annotationUsage : annotations) {
                    TypeRef annotationQualifiedName = annotationUsage.getType();
                    TypeMeta annotationTypeMeta = annotationQualifiedName.getTypeMeta();
                    if (ApiControllerValidationRule.implementsType(annotationTypeMeta, "System.ComponentModel.DataAnnotations.ValidationAttribute")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True only for a method that calls get_IsValid declared in ModelStateDictionary.
     */
    public boolean isValidGetter(FunDecl method) {
          FunctionDescriptor jvmMethod = method.getDefaultFunMeta();
          // Matches on the exact raw owner name and the exact name get_IsValid, so a get_IsValid
          // declared on any other type does not count.
          Collection<? extends FunctionDescriptor> sources = jvmMethod.getInNeighbors();
          for (FunctionDescriptor source : sources) {
              TypeMeta containingType = source.getOwner();
              String containingTypeName = containingType.getRawName();
              if (containingTypeName.equals("System.Web.Http.ModelBinding.ModelStateDictionary")) {
                  String methodName = source.getName();
                  if (methodName.equals("get_IsValid")) {
                      return true;
                  }
              }
          }
          return false;
    }

    @Override
    public Object visit(FunDecl method, Object o) {
        FunctionDescriptor jvmMethod = method.getDefaultFunMeta();
        // Non-public methods and methods of types outside ApiController are never recorded,
        // whatever their parameters carry.
        if (jvmMethod.isPublic() && ApiControllerValidationRule.implementsType(jvmMethod.getOwner(), "System.Web.Http.ApiController")) {
            if (hasValidationAttributeParam(method) || hasValidatedMember(method)) {
                if (!isValidGetter(method)) {
                    collectedMembers.add(method);
                }
            }
        }
        // Children are visited for every method, matched or not, so nested function declarations
        // are checked too.
        super.accept((ProgramNode)method, o);
        return null;
    }

}
