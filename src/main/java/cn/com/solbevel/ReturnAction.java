/*
 * Guarded base for return tasks that are always mergeable; merging appends the second list's nodes
 * to the first and keeps any duplicates.
 */
package cn.com.solbevel;

import java.util.List;

public abstract class ReturnAction extends GuardedNodeBase {
    final ConstantPropagator owner4;

    public ReturnAction(ConstantPropagator owner, TypedBinding edge, UseContext use) {
        super(owner, edge, use);
        this.owner4 = owner;
    }

    protected final boolean isMergeable() {
        return true;
    }

    protected final void mergeInto(List<PathChainNode> xs, List<PathChainNode> ys) {
        xs.addAll(ys);
    }
}
