package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * Fails with a conflict when the parent chain already holds a transfer edge for the same update.
 */
class KillUpdateEdge extends PathChainNode implements KillMarker {
    private final AbstractTransfer kill;

    public KillUpdateEdge(TaintFunctionAnalyzer owner, PathChainNode parent, AbstractTransfer kill)
            throws ConflictException {
        super(owner, parent);
        this.owner = owner;
        this.kill = kill;
        // Walks from the parent up to the root.
        PathChainNode edge = parent;
        while (edge != null) {
            if (edge instanceof TransferEdge) {
                TransferEdge spe = (TransferEdge) CompareUtils.checked(edge);
                // This compares by reference, not with equals. Only the same AbstractTransfer
                // instance counts as a conflict.
                if (spe.transfer == kill) {
                    // Throws the shared CONFLICT instance instead of building a new exception.
                    throw DataFlowSolver.CONFLICT;
                }
            }
            edge = edge.getParent();
        }
    }

    @Override
    public String toString() {
        return "KillUpdate(" + kill.toString() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        KillUpdateEdge other = (KillUpdateEdge) obj;
        return kill.equals(other.kill);
    }

    @Override
    public int hashCode() {
        return kill.hashCode();
    }

    final TaintFunctionAnalyzer owner;
}
