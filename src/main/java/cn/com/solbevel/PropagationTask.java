package cn.com.solbevel;

import java.util.List;

public abstract class PropagationTask extends SimpleConstraint {
    private boolean changed;

    /**
     * Runs collect, then combineResults on the same list, so each subclass defines both steps.
     */
    public List<Node4> apply(NodeRef use) {
        List<Node4> nodes = collect(use);
        List<Node4> result = combineResults(nodes);
        changed = result != null && !result.isEmpty();
        return result;
    }

    /**
     * Whether the last apply gave any node: a task that did reports a change.
     */
    public boolean isChanged() {
        return changed;
    }

    protected abstract List<Node4> collect(NodeRef node);

    protected abstract List<Node4> combineResults(List<Node4> args);
}
