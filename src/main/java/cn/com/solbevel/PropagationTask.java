package cn.com.solbevel;

import java.util.List;

public abstract class PropagationTask extends SimpleConstraint {
    /**
     * Runs collect, then combineResults on the same list, so each subclass defines both steps.
     */
    public List<Node4> apply(NodeRef use) {
        List<Node4> nodes = collect(use);
        return combineResults(nodes);
    }

    protected abstract List<Node4> collect(NodeRef node);

    protected abstract List<Node4> combineResults(List<Node4> args);
}
