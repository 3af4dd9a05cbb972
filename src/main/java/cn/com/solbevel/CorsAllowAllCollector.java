/*
 * Walks a function body and records each UseCors call declared on Owin.CorsExtensions whose second
 * argument value is a call to get_AllowAll. SignalRMapCollector runs it over the root of a map
 * call and only tests whether the list is non-empty.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class CorsAllowAllCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> corsCalls = new ArrayList<>();
    final SignalRMapFinder owner;

    CorsAllowAllCollector(SignalRMapFinder finder) {
        owner = finder;
    }

    public List<FunctionCall> getCorsCalls() {
        return corsCalls;
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        // The call is checked before the base visitor descends, so calls nested in its arguments
        // are examined too.
        collectCorsAllowAll(call);
        super.accept(call, arg);
        return null;
    }

    private void collectCorsAllowAll(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor function = call.resolveFunction();
        if (function == null) return;
        if (!"UseCors".equals(function.getName()))
            return;
        TypeMeta type = function.getOwner();
        if (type == null) return;
        if (!"Owin.CorsExtensions".equals(
                type.getDisplayName()))
            return;
        List list = owner.getArgValues(call);
        // The value tested is the second one, so calls with fewer than two argument values are
        // skipped. The cast expects getArgValues to return ResolvedType entries.
        if (list.size() < 2) return;
        ResolvedType node = (ResolvedType)
                list.get(1);
        if (!(node instanceof FunctionCall)) return;
        if (!"get_AllowAll".equals(((FunctionCall) node).getReferencedName())) return;
        corsCalls.add(call);
    }
}
