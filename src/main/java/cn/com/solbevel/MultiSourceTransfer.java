/*
 * Combines several constraints: collect applies each PropagationTask among them to the node and
 * joins their results in list order. Parts that are not tasks add nothing.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The definitions that one flush finds at one location, taken as one: a use there gets the
 * nodes of every task among them, in the order they were defined.
 */
public class MultiSourceTransfer extends PropagationTask {
    private final List<SimpleConstraint> parts;

    public MultiSourceTransfer(ConstantPropagator owner, Collection<SimpleConstraint> parts) {
        // The given collection is copied, so later changes to it do not affect this transfer.
        this.parts = new ArrayList<>(parts);
    }

    @Override
    protected List<PathChainNode> collect(NodeRef node) {
        List<PathChainNode> result = new ArrayList<>();
        for (SimpleConstraint part : parts) {
            if (part instanceof PropagationTask) {
                result.addAll(((PropagationTask) part).apply(node));
            }
        }
        return result;
    }

    @Override
    protected List<PathChainNode> combineResults(List<PathChainNode> args) {
        // Results pass through unchanged, duplicates included.
        return args;
    }
}
