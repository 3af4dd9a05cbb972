/*
 * Flow node reference that reports the port given at construction as its source.
 */
package cn.com.solbevel;

final class PortedSinkNode extends FlowNodeRef {

    private final RuleSetFilter port;

    public PortedSinkNode(SinkRuleNode node, ElementList list, RuleSetFilter port) {
        super(node, list);
        this.port = port;
    }

    @Override
    public RuleSetFilter getSource() {
        return port;
    }
}
