/*
 * Adds a named target to a taint event and folds it into identity and ordering: hashing, equality
 * and comparison defer first to the inherited event and then to the target, and a null target is
 * allowed in each of them.
 */
package cn.com.solbevel;

/**
 * A trace step on a value: the program nodes it reads and the variable or field it names.
 */
public abstract class ValueNode extends TaintEvent {
    protected final PathNode target;

    protected ValueNode(Ref nodes, FunctionDescriptor owner, AbstractSourceLocation location, AbstractSourceLocation defaultLocation, Diff type,
                        Reason<?> reason, PathNode target, TypeMeta metadata) {
        super(nodes, owner, location, defaultLocation, type, reason, metadata);
        this.target = target;
    }

    /**
     * Falls back to the plain word "value" when no target is named.
     */
    protected String targetText() {
        return target == null ? "value" : target.buildString();
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (target == null ? 0 : target.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && cn.com.solbevel.util.CompareUtils.equal(target, ((ValueNode) o).target);
    }

    @Override
    public int compareNode(TaintEvent other) {
        int r = super.compareNode(other);
        // The target only breaks ties, and only between two ValueNodes; against any other kind of
        // event the inherited result stands.
        if (r != 0 || !(other instanceof ValueNode)) return r;
        return cn.com.solbevel.util.CompareUtils.compare(target, ((ValueNode) other).target, 1);
    }
}
