/*
 * Collects AcceptWebSocketRequest calls that have exactly one argument value and resolve to a
 * function declared on Microsoft.Web.WebSockets.WebSocketExtensions or System.Web.HttpContext.
 * Name and argument count are checked before the call is resolved.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class WebSocketAcceptCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> acceptCalls = new ArrayList<>();
    final WebSocketAcceptFinder owner;

    WebSocketAcceptCollector(WebSocketAcceptFinder finder) {
        owner = finder;
    }

    public List<FunctionCall> getAcceptCalls() {
        return acceptCalls;
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        collectWebSocketAccept(call);
        super.accept(call, arg);
        return null;
    }

    private void collectWebSocketAccept(FunctionCall call) {
        if (call == null) return;
        if (!"AcceptWebSocketRequest".equals(call.getReferencedName()))
            return;
        List list = owner.getArgValues(call);
        if (list.isEmpty()) return;
        // Only calls with exactly one argument value go on to resolution; calls with two or more
        // are skipped.
        if (list.size() != 1) return;
        FunctionDescriptor function = call.resolveFunction();
        if (function == null) return;
        TypeMeta type = function.getOwner();
        if (type == null) return;
        // Either declaring class is accepted. The class name comes from
        // WebSocketAcceptFinder.getClassName, not from getDisplayName as in the UseCors check.
        if (!"Microsoft.Web.WebSockets.WebSocketExtensions".equals(
                WebSocketAcceptFinder.getClassName(type)) &&
                !"System.Web.HttpContext".equals(
                        WebSocketAcceptFinder.getClassName(type)))
            return;
        acceptCalls.add(call);
    }
}
