package cn.com.solbevel;

import java.util.List;

public abstract class PropagationTask extends SimpleConstraint {
    private boolean changed;

    /**
     * Runs collect, then combineResults on the same list, so each subclass defines both steps.
     */
    public List<PathChainNode> apply(NodeRef use) {
        List<PathChainNode> nodes = collectSources(use);
        List<PathChainNode> result = combineResults(nodes);
        changed = result != null && !result.isEmpty();
        return result;
    }

    /**
     * Whether the last apply gave any node: a task that did reports a change.
     */
    public boolean isChanged() {
        return changed;
    }

    /** The nodes a use draws on; a guarded task puts its guard's sources ahead of them. */
    protected List<PathChainNode> collectSources(NodeRef node) {
        return collect(node);
    }

    protected abstract List<PathChainNode> collect(NodeRef node);

    protected abstract List<PathChainNode> combineResults(List<PathChainNode> args);
}
