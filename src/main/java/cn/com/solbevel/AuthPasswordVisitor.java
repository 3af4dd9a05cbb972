/*
 * Walks a program tree and collects each call of the form
 * request.ServerVariables["AUTH_PASSWORD"]. Such a call is an indexer getter on a
 * NameValueCollection whose receiver is the ServerVariables getter of HttpRequest or
 * HttpRequestBase, with the string constant AUTH_PASSWORD as its first argument. visit checks each
 * call and then descends into its children, so nested calls are checked too. Hits accumulate in
 * matches, which the rule reads after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import cn.com.solbevel.util.TextUtils;

class AuthPasswordVisitor extends DefaultNodeVisitor<Object, Object> {

    final AuthPasswordRule rule;

    AuthPasswordVisitor(AuthPasswordRule rule) {
        this.rule = rule;
    }

    /**
     * Filled during the walk and never cleared here; getMatches returns this list itself, not a
     * copy.
     */
    private List<FunctionCall> matches = new ArrayList<>();

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall expr, Object arg) {
        checkAuthPasswordAccess(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    /**
     * Each step returns at the first mismatch and leaves matches untouched; for example
     * ServerVariables["REMOTE_ADDR"] passes every step until the final string comparison.
     */
    private void checkAuthPasswordAccess(FunctionCall expr) {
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
        if (!AuthPasswordRule.implementsType(ownerTypeMeta, "System.Collections.Specialized.NameValueCollection")) {
            return;
        }

        ResolvedType receiver = AuthPasswordRule.getReceiverValue(expr);
        if (receiver == null) {
            return;
        }

        if (!(receiver instanceof FunctionCall)) {
            return;
        }

        FunctionDescriptor functionDescriptor1 = ((FunctionCall) receiver).resolveFunction();
        if (functionDescriptor1 == null) {
            return;
        }
        String functionName = functionDescriptor1.getName();

        if (TextUtils.isBlank(functionName)) {
            return;
        }
        if (!"get_ServerVariables".equals(functionName)) {
            return;
        }

        TypeMeta ownerTypeMeta1 = functionDescriptor1.getOwner();
        if (ownerTypeMeta1 == null) {
            return;
        }
        if (!rule.implementsMatchingType(ownerTypeMeta1, AuthPasswordRule.httpRequestPattern)) {
            return;
        }

        // Only the first argument, the key, is inspected, and it must carry a string constant, so
        // a key built at runtime is not reported.
        List<ResolvedType> args = rule.getArgValues(expr);
        if (args.isEmpty()) {
            return;
        }

        ResolvedType firstArg = args.get(0);
        ConstValue rhs = firstArg.getTypeSet();
        if (rhs == null) {
            return;
        }
        if (!(rhs instanceof StringConst)) {
            return;
        }

        String value = ((StringConst) rhs).getValue();
        if (value == null) {
            return;
        }
        if (!"AUTH_PASSWORD".equals(value)) {
            return;
        }

        matches.add(expr);
    }

}
