/*
 * Collects calls to set_SslProtocols on a type that implementsType accepts as
 * System.Net.Http.HttpClientHandler, when the first argument is, or is built from, a weak
 * SslProtocols enumerator. A plain enum value is tested directly. For a two-operand value, each
 * side's reachable constant values are searched. Each call is checked, then its children are
 * walked.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class SslProtocolsVisitor extends DefaultNodeVisitor<Object, Object> {
    final InsecureProtocolRule owner;
    private List<FunctionCall> matches = new ArrayList<>();

    SslProtocolsVisitor(InsecureProtocolRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall expression, Object context) {
        this.checkSslProtocolsCall(expression);
        super.accept(expression, context);
        return null;
    }

    private void checkSslProtocolsCall(FunctionCall functionCall) {
        ConstValue value;
        if (functionCall == null) {
            return;
        }

        FunctionDescriptor functionDescriptor = functionCall.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        if (!"set_SslProtocols".equals(functionDescriptor.getName())) {
            return;
        }

        if (!InsecureProtocolRule.implementsType(functionDescriptor.getOwner(), "System.Net.Http.HttpClientHandler")) {
            return;
        }

        List<ResolvedType> arguments = this.owner.getArgValues(functionCall);
        if (arguments.isEmpty()) {
            return;
        }

        // An argument with no known constant value cannot be judged, so the call is skipped.
        if ((value = arguments.get(0).getTypeSet()) == null) {
            return;
        }
        // Case 1: the argument is a single weak SslProtocols value
        if (this.isSslProtocolsType(value)) {
            matches.add(functionCall);
        }

        // Case 2: the argument combines two operands, e.g. several protocol flags
        if (value instanceof UnaryNode) {
            // One weak flag on either side is enough. For example, an or of Tls12 and Ssl3 is
            // reported if Ssl3 matches PROTOCOL_PATTERN.
            ResolvedType argumentLeft = ((UnaryNode) value).getOperand();
            ResolvedType argumentRight = ((UnaryNode) value).getAlternate();
            if (this.hasSslProtocolsArgument(argumentLeft) || this.hasSslProtocolsArgument(argumentRight)) {
                matches.add(functionCall);
            }
        }
    }

    /**
     * True when any value in the operand's reachable set is a weak SslProtocols enumerator. A null
     * operand, a null type set, or a null or empty reachable set gives false.
     */
    private boolean hasSslProtocolsArgument(ResolvedType argument) {
        if (argument == null) {
            return false;
        }

        if (argument.getTypeSet() == null) {
            return false;
        }

        Set<ConstValue> types = argument.getAllReachableTypes();
        if (types != null && !types.isEmpty()) {
            return types.stream().anyMatch(arg -> this.isSslProtocolsType(arg));
        }

        return false;
    }

    /**
     * Requires an EnumConstantValue whose enum type name is exactly
     * System.Security.Authentication.SslProtocols and whose enumerator name fully matches
     * PROTOCOL_PATTERN. Any other value gives false.
     */
    private boolean isSslProtocolsType(ConstValue argumentType) {
        if (!(argumentType instanceof EnumConstantValue)) {
            return false;
        }

        // This is the case when this value is SslProtocols, we must
        // check if it is enumerator of weak protocol.
        if (!"System.Security.Authentication.SslProtocols".equals(owner.getTypeName(((EnumConstantValue) argumentType).getEnumType()))) {
            return false;
        }

        if (!InsecureProtocolRule.PROTOCOL_PATTERN.matcher(((EnumConstantValue)argumentType).getEnumeratorName()).matches()) {
            return false;
        }

        return true;
    }
}
