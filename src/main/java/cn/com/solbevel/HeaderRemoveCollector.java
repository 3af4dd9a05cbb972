/*
 * Collects, during a visit of a function body, each call whose referenced name is Remove and whose
 * first argument constant is named X-XSS-Protection. HeaderRemoveFinder returns this list as its
 * matches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class HeaderRemoveCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> removeCalls = new ArrayList<>();
    final HeaderRemoveFinder owner;

    public HeaderRemoveCollector(HeaderRemoveFinder finder) {
        owner = finder;
    }

    public List<FunctionCall> getRemoveCalls() {
        return removeCalls;
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        // The call is inspected first, then the base visitor descends into it, so calls inside
        // arguments are also checked.
        collectXssHeaderRemoval(call);
        super.accept(call, arg);
        return null;
    }

    private void collectXssHeaderRemoval(FunctionCall call) {
        if (call == null) return;
        if (!"Remove".equals(call.getReferencedName())) return;
        List list = owner.getArgValues(call);
        if (list.isEmpty()) return;
        // Only a constant can be tested. When an argument has no constant, getTypeSet returns null
        // and the check ends, so a header name built at run time is not reported.
        ConstValue typeValue = ((ResolvedType) list.get(0)).getTypeSet();
        if (typeValue == null) return;
        if (!typeValue.isNamed("X-XSS-Protection")) return;
        removeCalls.add(call);
    }
}
