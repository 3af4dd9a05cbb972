/*
 * Collects set_Mode calls on a type that implementsMatchingType accepts against the WCF security
 * class pattern, when the first argument is the Transport enumerator of a matching security mode
 * enum. Checks run from the resolved name down to the argument value, and any failing check leaves
 * the call unreported. Children are visited either way.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class WcfSecurityModeVisitor extends DefaultNodeVisitor<Object, Object> {

    final WcfSecurityModeRule owner;
    private List<ProgramNode> matches = new ArrayList<>();

    WcfSecurityModeVisitor(WcfSecurityModeRule owner) {
        this.owner = owner;
    }

    public List<ProgramNode> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkSecurityModeTransport(call);
        super.accept(call, data);
        return null;
    }


    private void checkSecurityModeTransport(FunctionCall call) {
        if (call == null) {
            return;
        }

        FunctionDescriptor functionMeta = call.resolveFunction();
        if (functionMeta == null) {
            return;
        }

        if (!"set_Mode".equals(functionMeta.getName())) {
            return;
        }

        TypeMeta typeDef = functionMeta.getOwner();
        if (typeDef == null) {
            return;
        }

        // The owner is matched through implementsMatchingType with the pattern, not by a direct
        // name comparison.
        if (!this.owner.implementsMatchingType(typeDef, WcfSecurityModeRule.securityModePattern)) {
            return;
        }

        List<ResolvedType> arguments = this.owner.getArgValues(call);
        if (arguments.isEmpty()) {
            return;
        }

        // Only the first argument's constant value is read. A missing value, or one that is not an
        // enum constant, ends the check.
        ConstValue value = arguments.get(0).getTypeSet();
        if (value == null || !(value instanceof EnumConstantValue)) {
            return;
        }

        TypeRef tref =((EnumConstantValue) value).getEnumType();

        if (tref == null) {
            return;
        }

        if (!WcfSecurityModeRule.securityModeTypePattern.matcher(this.owner.getTypeName(tref)).matches()) {
            return;
        }
        // Only the enumerator name is compared, so Transport from any of the three enum types
        // counts, for example BasicHttpSecurityMode.Transport or SecurityMode.Transport.
        if (!"Transport".equals(((EnumConstantValue) value).getEnumeratorName())) {
            return;
        }

        this.matches.add(call);
    }

}
