/*
 * Collects the linked values of terminal statements inside functions that override a method of a
 * supertype carrying the ServiceContractAttribute. Functions whose return type matches
 * BooleanReturnRule's boolean pattern are skipped. visit gathers from each statement before going
 * on with the walk, and the caller reads the accumulated list afterwards through
 * getServiceMembers.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the values returned by methods that implement an operation of a ServiceContract type,
 * unless the method returns a boolean.
 */
public class ServiceContractCollector extends DefaultNodeVisitor<Object, Object> {
    private final List<ResolvedType> serviceMembers = new ArrayList<>();
    final BooleanReturnRule rule;

    public ServiceContractCollector(BooleanReturnRule rule) {
        this.rule = rule;
    }

    public List<ResolvedType> getServiceMembers() {
        return serviceMembers;
    }

    @Override
    public Object visit(TerminalStatement statement, Object o) {
        collect(statement);
        // Hands the statement back to the base visitor after collecting, so the base traversal
        // still runs for it.
        super.accept((ProgramNode) statement, o);
        return null;
    }

    private void collect(TerminalStatement statement) {
        FunDecl root = statement.getRoot();
        FunctionDescriptor function = root == null ? null : root.getDefaultFunMeta();
        // A missing function, owner or method type leaves nothing to match, and a boolean-typed
        // method is excluded through the rule's type-name pattern.
        if (function == null || function.getOwner() == null || function.getMethodType() == null
                || BooleanReturnRule.boolTypePattern.matcher(BooleanReturnRule.getTypeName(function.getMethodType())).matches()) {
            return;
        }
        ResolvedType value = statement.getLinkedNode();
        for (TypeMeta contract : function.getOwner().getSuperTypeSet()) {
            if (value != null && rule.hasAnnotation(contract, "System.ServiceModel.ServiceContractAttribute")
                    && contract.getAllMethods().stream().anyMatch(function::overridesFrom)) {
                serviceMembers.add(value);
                return;
            }
        }
    }
}
