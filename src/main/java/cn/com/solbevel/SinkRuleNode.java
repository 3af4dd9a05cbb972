/*
 * Sink key that identifies a sink by its CheckedRule. equals and hashCode use only the rule, while
 * compareWith orders by class name, then rule, then port, so two equal keys with different ports
 * still compare nonzero. setNode replaces the rule and with it the key's identity.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

/**
 * A sink keyed by its rule alone; the port affects ordering but not equality.
 */
class SinkRuleNode implements SinkKey, SerializableMarker {

    /**
     * Not final, because setNode replaces it.
     */
    private CheckedRule node;
    private final RuleSetFilter port;

    SinkRuleNode(CheckedRule node, RuleSetFilter port) {
        this.node = node;
        this.port = port;
    }

    public CheckedRule getCheckedRule() {
        return node;
    }

    /**
     * Always null; getCheckedRule and getRule return the rule.
     */
    public RuleEntry getNode() {
        return null;
    }

    public RuleSetFilter getSpec() {
        return port;
    }

    public TaintNodeKind kind() {
        return TaintNodeKind.SINK;
    }

    public int depth() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a SinkRuleNode.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SinkRuleNode that = (SinkRuleNode) obj;

        // Only node counts here, matching hashCode.
        return node.equals(that.node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    public int compareWith(@NotNull TaintNode another) {

        if (this == another) {
            return 0;
        }

        // Class names are compared first, so different TaintNode classes sort apart before any
        // field is compared.
        int result = CompareUtils.compare(getClass().getName(), another.getClass().getName(), 1);

        if (result != 0)
            return result;

        // The cast relies on the equal class names just established.
        SinkRuleNode that = (SinkRuleNode) another;

        result = CompareUtils.compare(node, that.node, 1);
        if (result != 0)
            return result;

        result = CompareUtils.compare(port, that.port, 1);

        if (result != 0)
            return result;

        return 0;
    }

    /**
     * node feeds equals and hashCode, so it must not change while this object is in a hashed
     * collection.
     */
    public void setNode(CheckedRule node) {
        this.node = node;
    }

    public int compareTo(Object o) {
        // An argument that is not a TaintNode throws ClassCastException here.
        return compareWith((TaintNode) o);
    }

    public LoadedRule getRule() {
        return getCheckedRule();
    }
}
