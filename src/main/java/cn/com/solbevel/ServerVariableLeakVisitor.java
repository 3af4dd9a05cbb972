/*
 * Collects ServerVariables indexer reads on HttpRequest or HttpRequestBase, checking each call
 * before walking its children. The key is taken from the second expression in getArguments. The
 * call is reported unless that expression has a known constant that is neither a null constant nor
 * a listed server-variable name.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class ServerVariableLeakVisitor extends DefaultNodeVisitor<Object, Object> {

    final ServerVariableLeakRule rule;

    ServerVariableLeakVisitor(ServerVariableLeakRule rule) {
        this.rule = rule;
    }

    private List<FunctionCall> matches = new ArrayList<>();

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall expr, Object arg) {
        checkServerVariableValue(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    private void checkServerVariableValue(FunctionCall expr) {
        if (expr == null) {
            return;
        }

        FunctionDescriptor functionDescriptor = expr.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        if (!"get_Item".equals(functionDescriptor.getName())) {
            return;
        }

        TypeMeta ownerTypeMeta = functionDescriptor.getOwner();
        if (ownerTypeMeta == null) {
            return;
        }
        if (!ServerVariableLeakRule.implementsType(ownerTypeMeta, "System.Collections.Specialized.NameValueCollection")) {
            return;
        }

        ResolvedType receiver = ServerVariableLeakRule.getReceiverValue(expr);
        // instanceof is false for null, so a missing receiver also ends the check here.
        if (!(receiver instanceof FunctionCall)) {
            return;
        }

        FunctionDescriptor functionDescriptor1 = ((FunctionCall) receiver).resolveFunction();
        if (functionDescriptor1 == null) {
            return;
        }
        if (!"get_ServerVariables".equals(functionDescriptor1.getName())) {
            return;
        }

        TypeMeta ownerTypeMeta1 = functionDescriptor1.getOwner();
        if (ownerTypeMeta1 == null) {
            return;
        }
        if (!rule.implementsMatchingType(ownerTypeMeta1, ServerVariableLeakRule.httpRequestPattern)) {
            return;
        }

        List<Expression> arguments = expr.getArguments();
        // A null list or fewer than two argument expressions leaves no key to inspect, and nothing
        // is reported.
        if (arguments == null || arguments.size() < 2) {
            return;
        }

        ConstValue rhs = arguments.get(1).getTypeSet();
        // A key with no constant (rhs null) is reported, as is REMOTE_ADDR; SERVER_PORT is
        // skipped. The pattern is tested against rhs.toString(), so the outcome depends on how
        // that renders the constant.
        if (rhs != null && !ServerVariableLeakRule.serverVariablePattern.matcher(rhs.toString()).matches()
                && !(rhs instanceof NullConstant)) {
            return;
        }

        matches.add(expr);
    }

}
