/*
 * Records MapSignalR or RunSignalR calls resolved to Owin.OwinExtensions, but only when the root
 * declaration holding the call also contains a UseCors AllowAll call found by
 * CorsAllowAllCollector. Each candidate starts its own walk of its root, so a root with several
 * map calls is scanned once per call.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

class SignalRMapCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> mapCalls = new ArrayList<>();
    final SignalRMapFinder owner;

    SignalRMapCollector(SignalRMapFinder finder) {
        owner = finder;
    }

    public List<FunctionCall> getMapCalls() {
        return mapCalls;
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        collectSignalRMap(call);
        super.accept(call, arg);
        return null;
    }

    private void collectSignalRMap(FunctionCall call) {
        if (call == null) return;
        if (TextUtils.isEmpty(call.getReferencedName()))
            return;
        // matches() needs the whole name: MapSignalR and RunSignalR pass, MapSignalRHub does not.
        if (!SignalRMapFinder.mapSignalRPattern
                .matcher(call.getReferencedName()).matches()) return;
        FunctionDescriptor function = call.resolveFunction();
        if (function == null) return;
        TypeMeta type = function.getOwner();
        if (type == null) return;
        if (!"Owin.OwinExtensions".equals(
                SignalRMapFinder.getClassName(type))) return;
        // The UseCors search covers the whole root, not just this call, so a UseCors anywhere in
        // the same root qualifies the call.
        FunDecl root = call.getRoot();
        if (root == null) return;
        CorsAllowAllCollector corsCollector = new CorsAllowAllCollector(owner);
        root.accept(corsCollector, null);
        if (corsCollector.getCorsCalls().isEmpty()) return;
        mapCalls.add(call);
    }

}
