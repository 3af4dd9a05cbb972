/*
 * Finds private methods to report as unused. For each visited FunDecl, visit applies three checks
 * in order. isNotReferencedElsewhere covers the owner's language, an IMigrationMetadata supertype,
 * and isReferenced with a NegatedMethodFilter. isEligibleMethod requires a private, visible method
 * that is neither special nor a parameterless constructor. isNotShadowed looks for a same-named
 * method with matching parameters in the owner's supertype set. Matches go to collectedMethods,
 * and children are visited whether or not the method matched.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class PrivateMethodCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunDecl> collectedMethods = new ArrayList<>();
    final UnusedPrivateMethodRule owner;

    public PrivateMethodCollector(UnusedPrivateMethodRule owner) {
        super();
        this.owner = owner;
    }

    public List<FunDecl> getCollectedMethods() {
        return collectedMethods;
    }

    public boolean isNotShadowed(FunDecl methodDeclaration) {
        String methodName = methodDeclaration.getName();
        FunctionDescriptor method = methodDeclaration.getDefaultFunMeta();
        TypeMeta typeMeta = method.getOwner();
        if (typeMeta == null) {
            return true;
        }

        // Entries with the same raw name as the owner are skipped, so the method is not compared
        // with itself.
        PersistentSet<TypeMeta> subTypeMetas = typeMeta.getSuperTypeSet();
        for (TypeMeta subTypeMeta : subTypeMetas) {
            if (subTypeMeta.getRawName().equals(typeMeta.getRawName())) {
               continue;
            }
             FluentList<FunctionDescriptor> subTypeMethods = subTypeMeta.getAllMethods();
            for (FunctionDescriptor subTypeMethod : subTypeMethods) {
                if (!subTypeMethod.getName().equals(methodName)) {
                    continue;
                }

                List<TypeRef> subTypeParamTypes = UnusedPrivateMethodRule.getParamExprs(subTypeMethod);
                List<TypeRef> parentTypeParamTypes = UnusedPrivateMethodRule.getParamExprs(method);
                // Both parameter forms, from getParamExprs and from getParamTypes, must match
                // before the method counts as shadowed; a name match alone is not enough.
                if (!owner.paramTypesMatch(subTypeParamTypes, parentTypeParamTypes)) {
                    continue;
                }
                TypeRef[] swiftSubTypeMethodParams = subTypeMethod.getParamTypes();
                TypeRef[] swiftParentTypeMethodParams = method.getParamTypes();
                if (!owner.paramTypesMatch(swiftSubTypeMethodParams, swiftParentTypeMethodParams)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    public boolean isNotReferencedElsewhere(FunDecl methodDeclaration) {
        FunctionDescriptor method = methodDeclaration.getDefaultFunMeta();
        if (method == null) {
            return false;
        }

        TypeMeta typeMeta = method.getOwner();
        if (typeMeta != null) {
            Language2 jvmTypeKind = typeMeta.getLanguage();
            // Methods of a type whose language is excluded are never reported.
            if (jvmTypeKind.isExcluded()) {
                return false;
            }

            PersistentSet<TypeMeta> subTypes = typeMeta.getSuperTypeSet();
            for (TypeMeta subType : subTypes) {
                String name = subType.getRawName();
                // A type with IMigrationMetadata anywhere in its supertype set has none of its
                // methods reported.
                if (!cn.com.solbevel.util.TextUtils.isEmpty(name)
                        && subType.getRawName().equals("System.Data.Entity.Migrations.Infrastructure.IMigrationMetadata")) {
                    return false;
                }
            }
        }

        NegatedMethodFilter filter = new NegatedMethodFilter(owner);
        // Unreferenced means isReferenced returns false under the negated removability filter.
        return !owner.isReferenced(method, filter);
    }

    public boolean isEligibleMethod(FunDecl methodDeclaration) {
        FunctionDescriptor method = methodDeclaration.getDefaultFunMeta();
        String methodName = methodDeclaration.getName();
        if (method == null) {
            return false;
        }
        if (!method.hasModifiers(new Modifier[]{Modifier.PRIVATE})) {
            return false;
        }
        if (method.isHidden()) {
            return false;
        }
        // Special names are compared on the descriptor here; the check below also tests the
        // declaration's own name for init^.
        if (method.getName().equals("<static>")) {
            return false;
        }
        if (method.getName().equals("init^")) {
            return false;
        }
        if (method.getName().equals("clinit^")) {
            return false;
        }
        if (method.getName().equals("Main")) {
            return false;
        }
        if (!cn.com.solbevel.util.TextUtils.isEmpty(methodName) && methodName.equals("init^")) {
            return false;
        }
        List<VariableDeclaration> params = UnusedPrivateMethodRule.getParameters(method);
        // A constructor is rejected only when it has no parameters; one with a single parameter
        // passes here.
        if (method.isConstructor()) {
            if (params.size() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object visit(FunDecl methodDeclaration, Object o) {
        // isNotShadowed reads the descriptor without a null check, so it runs last, after the
        // earlier checks have turned away a null one.
        if (isNotReferencedElsewhere(methodDeclaration)) {
            if (isEligibleMethod(methodDeclaration)) {
                if (isNotShadowed(methodDeclaration)) {
                    collectedMethods.add(methodDeclaration);
                }
            }
        }
        super.accept(methodDeclaration, o);
        return null;
    }
}
