/*
 * Collects calls that set PrincipalPermissionMode to None on a type that implementsType accepts as
 * System.ServiceModel.Description.ServiceAuthorizationBehavior. Each call passes through a chain
 * of checks, and any failing check leaves it unreported. Its children are visited afterwards
 * either way, so nested calls are checked too.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class PrincipalPermissionVisitor extends DefaultNodeVisitor<Object, Object> {
    final PrincipalPermissionRule owner;
    private List<FunctionCall> matches = new ArrayList<>();

    PrincipalPermissionVisitor(PrincipalPermissionRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkPrincipalPermissionNone(call);
        super.accept(call, data);
        return null;
    }


    private void checkPrincipalPermissionNone(FunctionCall call) {
        ConstValue value;
        if (call == null) {
            return;
        }

        // The referenced name is tested before the call is resolved, so calls to any other name
        // never reach resolveFunction.
        String functionName = call.getReferencedName();
        if (!"set_PrincipalPermissionMode".equals(functionName)) {
            return;
        }

        FunctionDescriptor functionMeta = call.resolveFunction();
        if (functionMeta == null) {
            return;
        }

        TypeMeta typeDef = functionMeta.getOwner();
        if (typeDef == null) {
            return;

        }

        if (!PrincipalPermissionRule.implementsType(typeDef, "System.ServiceModel.Description.ServiceAuthorizationBehavior")) {
            return;
        }

        List<ResolvedType> arguments = this.owner.getArgValues(call);
        if (arguments.isEmpty()) {
            return;
        }

        // Only the first argument's constant value is inspected. A missing value, or one that is
        // not an enum constant, ends the check.
        value = arguments.get(0).getTypeSet();
        if (value == null || !(value instanceof EnumConstantValue)) {
            return;
        }

        TypeRef tref = ((EnumConstantValue) value).getEnumType();

        if (tref == null) {
            return;
        }
        // The enum type must be exactly System.ServiceModel.Description.PrincipalPermissionMode,
        // so a None value from another enum does not count.
        if (!"System.ServiceModel.Description.PrincipalPermissionMode".equals(PrincipalPermissionRule.getTypeName(tref))) {
            return;
        }

        // The enumerator name is compared exactly, so any other mode leaves the call unreported.
        if (!"None".equals(((EnumConstantValue) value).getEnumeratorName())) {
            return;
        }

        this.matches.add(call);
    }
}
