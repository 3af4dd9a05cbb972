/*
 * Value summary for a use point. The assigner sets the node where the use occurs, and the owner's
 * engine solves its values from that node.
 */
package cn.com.solbevel;

import java.util.List;

public class UseContext extends ValueSummary {
    /**
     * The current relative position of the use.
     */
    private NodeRef use = null;
    final ConstantPropagator owner;

    public UseContext(ConstantPropagator owner) {
        this.owner = owner;
    }

    public NodeRef getUse() {
        return use;
    }

    public void setUse(NodeRef use) {
        this.use = use;
    }

    @Override
    public List<PathChainNode> getValues() {
        return owner.engine.solve(use);
    }

}
