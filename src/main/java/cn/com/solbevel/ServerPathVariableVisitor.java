/*
 * Collects calls of the form request.ServerVariables[key] where key is a string constant naming
 * one of a fixed set of server variables. The checks run in a fixed order. First comes the indexer
 * getter on a NameValueCollection, then a receiver that is itself the ServerVariables getter of
 * HttpRequest or HttpRequestBase, then the first argument's constant value. Each call is checked
 * before its children are walked, and matches only grows during a walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import cn.com.solbevel.util.TextUtils;

class ServerPathVariableVisitor extends DefaultNodeVisitor<Object, Object> {

    final ServerPathVariableRule rule;

    ServerPathVariableVisitor(ServerPathVariableRule rule) {
        this.rule = rule;
    }

    private List<FunctionCall> matches = new ArrayList<>();

    public List<FunctionCall> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FunctionCall expr, Object arg) {
        checkServerPathVariable(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    /**
     * Any null or mismatch returns at once; a receiver resolving to a getter other than
     * get_ServerVariables, such as get_QueryString, fails at the name check.
     */
    private void checkServerPathVariable(FunctionCall expr) {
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
        if (!ServerPathVariableRule.implementsType(ownerTypeMeta, "System.Collections.Specialized.NameValueCollection")) {
            return;
        }

        ResolvedType receiver = ServerPathVariableRule.getReceiverValue(expr);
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
        if (!rule.implementsMatchingType(ownerTypeMeta1, ServerPathVariableRule.httpRequestPattern)) {
            return;
        }

        // Only the first argument is inspected; a key built at runtime has no constant and is not
        // reported.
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

        // The value must equal one listed name exactly and case-sensitively, so "SERVER_NAME"
        // matches but "HTTP_SERVER_NAME" or "server_name" does not.
        String value = ((StringConst) rhs).getValue();
        if (value == null) {
            return;
        }
        //匹配路径：APPL_MD_PATH|APPL_MD_PATH|INSTANCE_META_PATH|LOCAL_ADDR|LOGON_USER|PATH_TRANSLATED|SCRIPT_NAME|SERVER_NAME|SERVER_NAME
        if (!value.matches("APPL_MD_PATH|APPL_MD_PATH|INSTANCE_META_PATH|LOCAL_ADDR|LOGON_USER|PATH_TRANSLATED|SCRIPT_NAME|SERVER_NAME|SERVER_NAME")) {
            return;
        }

        matches.add(expr);
    }

}
