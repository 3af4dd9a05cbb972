/*
 * Reports a resolved MapSignalR or RunSignalR call declared by Owin.OwinExtensions unless a
 * certain setter is found. The search runs over the in-neighbors of the enclosing function's
 * descriptor, looking for a set_EnableJavaScriptProxies member of a SignalR configuration type
 * that declares at least one parameter. The check reads that function graph rather than the
 * statements around the call, and the call's children are walked afterwards either way.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class SignalRJsProxyVisitor extends DefaultNodeVisitor<Object, Object> {

    final SignalRConfigRule owner;
    private List<FunctionCall> findings = new ArrayList<>();

    SignalRJsProxyVisitor(SignalRConfigRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getFindings() {
        return findings;
    }

    @Override
    public Object visit(FunctionCall expression, Object context) {
        this.checkJsProxyDisabled(expression);
        super.accept(expression, context);
        return null;
    }

    private void checkJsProxyDisabled(FunctionCall functionCall) {
        if (functionCall == null) {
            return;
        }

        // Only function calls the rule engine resolves are checked.
        FunctionDescriptor functionDescriptor = functionCall.resolveFunction();
        if (functionDescriptor == null) {
            return;
        }

        if (!SignalRConfigRule.mapOrRunPattern.matcher(functionDescriptor.getName()).matches()) {
            return;
        }

        TypeMeta typeDef = functionDescriptor.getOwner();
        if (typeDef == null) {
            return;
        }

        // The owner is compared by its exact display name, with no subtype check.
        if (!"Owin.OwinExtensions".equals(typeDef.getDisplayName())) {
            return;
        }

        // The enclosing declaration and its descriptor are both needed to reach the neighbor list;
        // without either, the call is left unreported.
        FunDecl enclosingFunction = functionCall.getRoot();
        if (enclosingFunction == null) {
            return;
        }

        FunctionDescriptor enclosingFunctionMeta = enclosingFunction.getDefaultFunMeta();
        if (enclosingFunctionMeta == null) {
            return;
        }

        // Look for a call that sets EnableJavaScriptProxies on a SignalR configuration
        boolean disabledProxy = false;
        // The loop does not stop at the first hit and only sets a flag, so the outcome does not
        // depend on neighbor order.
        for (FunctionDescriptor calleeMeta : enclosingFunctionMeta.getInNeighbors()) {
            if (!"set_EnableJavaScriptProxies".equals(calleeMeta.getName())) {
                continue;
            }

            TypeMeta calleeTypeDef = calleeMeta.getOwner();
            if (calleeTypeDef == null || !SignalRConfigRule.signalRConfigPattern.matcher(calleeTypeDef.getDisplayName()).matches()) {
                continue;
            }

            // The setter descriptor's declared parameters are counted; the value passed at any
            // call site is not read here.
            List<?> arguments = SignalRConfigRule.getParameters(calleeMeta);
            if (arguments == null) {
                continue;
            }

            if (arguments.size() < 1) {
                continue;
            }

            disabledProxy = true;
        }

        // A call is reported only when no neighbor passed every check above.
        if (!disabledProxy) {
            findings.add(functionCall);
        }
    }
}
