/*
 * Base for return actions whose source side is one fixed root node: collect wraps the single node
 * from createNode in a one-element list, and transform hands any chain node back unchanged.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

abstract class AbstractSingletonTransfer extends ReturnAction {
    final FunctionTaintAnalyzer context;

    public AbstractSingletonTransfer(FunctionTaintAnalyzer analyzer, TypedBinding ref, UseContext agent) {
        super(analyzer, ref, agent);
        this.context = analyzer;
    }

    @Override
    public final PathChainNode transform(PathChainNode nodes) {
        return nodes;
    }

    @Override
    public final List<PathChainNode> collect(NodeRef input) {
        return Collections.singletonList(createNode());
    }

    /**
     * Called afresh on every collect, so each call yields a new node.
     */
    protected abstract RootNode createNode();
}
