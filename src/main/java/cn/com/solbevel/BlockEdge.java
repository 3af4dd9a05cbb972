/*
 * Identifies a control-flow edge by its source block and successor position, so two parallel edges
 * to one target stay distinct.
 */
package cn.com.solbevel;

/**
 * Names an edge by its source and a position in that source's succ list. getTarget reads the list
 * on each call, so it follows any later reordering of that list.
 */
public class BlockEdge {
    private final BasicBlock pred;
    private final int index;
    
    public BlockEdge(final BasicBlock pred, final BasicBlock succ) {
        // indexOf finds the first copy of succ. It gives -1 if succ is not a successor, which
        // trips the assertion.
        this(pred, pred.getSuccs().indexOf(succ));
    }
    
    public BlockEdge(final BasicBlock pred, final int index) {
        super();
        assert pred != null;
        // The range check is an assert, so with assertions disabled an out-of-range index is
        // stored and fails only when getTarget reads the list.
        assert index >= 0 && index < pred.getSuccs().size() : "Invalid child number " + index + " for parent " + pred;
        this.pred = pred;
        this.index = index;
    }
    
    public BasicBlock getSource() {
        return this.pred;
    }
    
    public BasicBlock getTarget() {
        return this.pred.getSuccs().get(this.index);
    }
    
    public int getIndex() {
        return this.index;
    }
    
    @Override
    public String toString() {
        // Goes through getTarget, so the printed target reflects the succ list as it is now.
        return this.pred.getId() + " -> " + this.getTarget().getId();
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final BlockEdge pair = (BlockEdge)o;
        // Edges are equal when they share a source and a position; the target is not compared.
        return this.pred.equals(pair.pred) && this.index == pair.index;
    }
    
    @Override
    public int hashCode() {
        // Sums the source's hash and the index, which keeps it consistent with equals.
        return this.pred.hashCode() + this.index;
    }
}
