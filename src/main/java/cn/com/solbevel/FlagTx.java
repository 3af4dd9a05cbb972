/*
 * Marks a point in a taint path where tags change, with no nodes and no receivers.
 */
package cn.com.solbevel;

/**
 * Flow element: the taint tags of the value change at a place, as its mask tells.
 */
public class FlagTx extends PathFlow {
    private static final long serialVersionUID = 1L;

    FlagTx(FunctionDescriptor function, AbstractSourceLocation source, SignedSet mask) {
        super(null, null, function, source, source, mask, true, IssueType.EXACT);
    }

    @Override
    public Ref<? extends ProgramNode> getNodes() {
        return null;
    }

    @Override
    public TaintEvent getKind() {
        // A new event is built on each call from this element's owner, location and type, and it
        // is given the payload as its confidence info.
        TaintChangeEvent node = new TaintChangeEvent(null, getOwner(), getLocation(), null, getType(), null, null);
        node.setConfidenceInfo(getPayload());
        return node;
    }
}
