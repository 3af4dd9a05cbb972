/*
 * Collects calls to methods that override a method of a supertype carrying
 * ServiceContractAttribute, skipping any function listed under the WCF_Validation scope. Each call
 * is checked before its children are walked.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class WcfContractVisitor extends DefaultNodeVisitor<Object, Object> {

    final WcfUnvalidatedCallRule rule;

    WcfContractVisitor(WcfUnvalidatedCallRule rule) {
        this.rule = rule;
    }

    private List<FunctionCall> matches = new ArrayList<>();

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall expr, Object arg) {
        checkWcfContract(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    private void checkWcfContract(FunctionCall expr) {
        if (expr == null) {
            return;
        }

        FunctionDescriptor functionDescriptor = expr.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        TypeMeta ownerTypeMeta3 = functionDescriptor.getOwner();
        if (ownerTypeMeta3 == null) {
            return;
        }

        // Holds the owner's supertypes; with none there is no contract type to compare against.
        PersistentSet<TypeMeta> subTypeSet = ownerTypeMeta3.getSuperTypeSet();
        if (subTypeSet.isEmpty()) {
            return;
        }
        if (SymbolLookup.findScopes("WCF_Validation").contains(functionDescriptor)) {
            return;
        }

        // Stays true unless some annotated supertype declares a method that functionDescriptor
        // overrides; if an annotated interface declares GetData and the call resolves to an
        // override of it, the call is added.
        boolean noContract = true;
        for (TypeMeta meta : subTypeSet) {
            if (rule.hasAnnotation(meta, "System.ServiceModel.ServiceContractAttribute")) {
                if (meta.getAllMethods()
                        .stream()
                        .anyMatch(method -> functionDescriptor.overridesFrom(method))) {
                    noContract = false;
                }
            }
        }

        if (noContract) {
            return;
        }

        matches.add(expr);
    }

}
