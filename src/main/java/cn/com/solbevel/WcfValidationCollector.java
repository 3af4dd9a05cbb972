/*
 * For each visited FunDecl, keeps the first parameter of a method that is listed by
 * SymbolLookup.findScopes under WCF_Validation and overrides a method of some supertype annotated
 * with ServiceContractAttribute. It bails out early on a missing descriptor or owner, on an empty
 * supertype set, and on a parameterless method. Matches accumulate in collectedParams for the
 * owning rule to read.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class WcfValidationCollector extends DefaultNodeVisitor<Object, Object> {
    private List<VariableDeclaration> collectedParams = new ArrayList<>();
    final WcfValidatedParamRule owner;

    WcfValidationCollector(WcfValidatedParamRule owner) {
        super();
        this.owner = owner;
    }

    public List<VariableDeclaration> getCollectedParams() {
        return collectedParams;
    }

    @Override
    public Object visit(FunDecl method, Object o) {
        collectWcfParameter(method);
        super.accept((ProgramNode)method, o);
        return null;
    }

    private void collectWcfParameter(FunDecl macro) {
        if (macro == null) {
            return;
        }
        FunctionDescriptor method = macro.getDefaultFunMeta();
        if (method == null) {
            return;
        }
        TypeMeta containingClass = method.getOwner();
        if (containingClass == null) {
            return;
        }
        PersistentSet<TypeMeta> subTypes = containingClass.getSuperTypeSet();
        // An owner with an empty supertype set cannot implement a contract, so it returns before
        // the lookup below.
        if (subTypes.isEmpty()) {
            return;
        }
        // The descriptor must appear in the set returned for the WCF_Validation key; otherwise
        // nothing is collected.
        if (!SymbolLookup.findScopes("WCF_Validation").contains(method)) {
            return;
        }
        // the method must implement an operation of a service contract
        boolean matches = false;
        // The loop does not stop at a match; every supertype is scanned, and one overriding match
        // among them suffices.
        for (TypeMeta subType : subTypes) {
            if (!owner.hasAnnotation(subType, "System.ServiceModel.ServiceContractAttribute")) {
                continue;
            }
            FluentList<FunctionDescriptor> methods = subType.getAllMethods();
            if (methods.stream().anyMatch(other -> method.overridesFrom(other))) {
                matches = true;
            }
        }

        if (!matches) {
            return;
        }
        List<VariableDeclaration> params = WcfValidatedParamRule.getParameters(method);
        if (params.isEmpty()) {
            return;
        }
        // Only the first parameter is recorded, even when the operation takes several.
        VariableDeclaration param = params.get(0);
        collectedParams.add(param);
    }
}
