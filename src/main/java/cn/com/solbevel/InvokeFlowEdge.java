/*
 * Represents a taint path step through an expression at an invocation, with its argument taint
 * path, its reasons and, when known, the callee. When visited, it builds a list node for an
 * argument of a function call, using a receiver for that argument's parameter position. Any other
 * expression gets a list node keyed by the expression itself. Equality extends the base signed-set
 * comparison with the expression, and the acyclic check runs after all fields are set.
 */
package cn.com.solbevel;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

class InvokeFlowEdge extends GuardedFlowEdge {
    private final Expression invokeSite;
    private final ElementPath argTaint;
    /**
     * Reasons handed unchanged to the tracker with every node this edge emits.
     */
    private final List<Reason<? extends Rule>> argFacts;
    @Nullable
    private final FunctionDescriptor callee;

    public InvokeFlowEdge(TaintFunctionAnalyzer owner, PathChainNode parent, SignedSet funNode,
                          Expression invokeSite, @Nullable ElementPath taint,
                          List argFacts, FunctionDescriptor method) throws ConflictException {
        // The parent may be null only if PathChainNode allows it; the acyclic check runs after all fields
        // are set.
        super(owner, parent, funNode);

        assert invokeSite != null;
        this.invokeSite = invokeSite;
        // May be null, in which case the receiver built in visit carries a null path.
        this.argTaint = taint;
        this.argFacts = argFacts;
        this.callee = method;
        // Runs last because equals, which the check relies on, reads invokeSite.
        checkAcyclic();
    }

    @Override
    public void visit(ElementList fu) {
        ListElement en;
        // Only an expression whose parent is a function call gets a parameter receiver and a
        // possible resolution target.
        if (invokeSite.getParent() instanceof FunctionCall) {
            FunctionCall invoke = (FunctionCall) CompareUtils.checked(invokeSite.getParent());
            // The parameter position is derived from where the expression sits in the call.
            ReceiverRef place = new ReceiverRef(ReceiverKind.ofParameterProperty(invokeSite), argTaint);
            ResolutionTarget target = null;
            if (callee != null) {
                // A resolution target is built only when the callee is known; otherwise null is
                // passed.
                target = FunctionTaintAnalyzer.makeTaintNode(invoke, callee);
            }
            en = owner.context6.tracker.createListNode(target, owner.context6.method, invoke, place, accessPath, argFacts);
        } else {
            // Any other context records the reasons against the expression itself, with no
            // receiver.
            en = owner.context6.tracker.createKeyedListNode(owner.context6.method, invokeSite, accessPath, argFacts);
        }

        fu.addChecked(en);
    }

    @Override
    public int hashCode() {
        // Combines the base hash of the signed set with the expression's hash.
        return super.hashCode() * 13 + invokeSite.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        InvokeFlowEdge other = (InvokeFlowEdge) CompareUtils.checked(obj);
        assert invokeSite != null;
        assert other.invokeSite != null;
        return invokeSite.equals(other.invokeSite);
    }
}
