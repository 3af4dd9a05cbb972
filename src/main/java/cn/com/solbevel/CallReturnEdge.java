/*
 * Represents a taint path step through a call's return. It keeps the call-site rule, the tainted
 * element path and, when known, the called method. When visited, it appends one list node built
 * from the call source, a receiver for the call scope and taint path, the inherited signed set,
 * and the rules for that taint. Equality extends the base signed-set comparison with the taint
 * path, the call source and the scope. For that reason the acyclic check runs only after those
 * fields are set.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

class CallReturnEdge extends GuardedFlowEdge {
    private final MethodCleanseRule callSite;
    private final ElementPath taint;
    /**
     * When null, visit passes a null resolution target to the tracker.
     */
    @Nullable
    private final FunctionDescriptor method;

    public CallReturnEdge(TaintFunctionAnalyzer owner, PathChainNode parent, SignedSet funNode, @Nullable MethodCleanseRule node, ElementPath taint,
                                 FunctionDescriptor method)
            throws ConflictException {
        super(owner, parent, funNode);
        this.callSite = node;
        this.taint = taint;
        this.method = method;
        // Runs last because the check relies on equals, which reads callSite and taint.
        checkAcyclic();
    }

    @Override
    public void visit(ElementList fu) {
        ResolutionTarget target = null;
        if (method != null) {
            target = FunctionTaintAnalyzer.makeTaintNode(callSite.source, method);
        }
        ListElement en = owner.context6.tracker.createListNode(target,
                owner.context6.method,
                callSite.source, new ReceiverRef(callSite.scope, taint),
                accessPath, callSite.getRules(taint));
        fu.addChecked(en);
    }

    @Override
    public int hashCode() {
        // Combines the base hash of the signed set with the taint path.
        return super.hashCode() * 13 + taint.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // super.equals has already required the same runtime class, so this cast holds.
        CallReturnEdge other = (CallReturnEdge) CompareUtils.checked(obj);
        return taint.equals(other.taint)
                && callSite.source.equals(other.callSite.source)
                && (callSite.scope.equals(other.callSite.scope));
    }
}
