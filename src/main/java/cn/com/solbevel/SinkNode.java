/*
 * Sink endpoint wrapping one rule entry, with kind SINK and depth 0. Its rule, equality, hash and
 * ordering all go through the entry and the entry's rule set.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

class SinkNode implements SinkKey, SerializableMarker {

    public final RuleEntry node;

    public SinkNode(RuleEntry node) {
        this.node = node;
    }

    public RuleSet getDescriptor() {
        return node.getRuleSet();
    }

    public RuleEntry getNode() {
        return node;
    }

    /**
     * This node type supplies no filter.
     */
    public RuleSetFilter getSpec() {
        return null;
    }

    @Override
    public TaintNodeKind kind() {
        return TaintNodeKind.SINK;
    }

    @Override
    public int depth() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SinkNode sinkKey = (SinkNode) o;

        // The entry's rule set is checked before the entry itself; hashCode combines the same pair
        // as 31 times the rule-set hash plus the entry hash.
        if (!getDescriptor().equals(sinkKey.getDescriptor())) return false;
        if (!node.equals(sinkKey.node)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return 31 * node.getRuleSet().hashCode() + node.hashCode();
    }

    public int compareNode(@NotNull TaintNode o) {
        if (this == o) {
            return 0;
        }

        int i;

        // Different classes are ordered by class name, so the cast runs only when the class names
        // match; same-class nodes then order by rule set and then by entry.
        if ((i = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1)) != 0) {
            return i;
        }
        SinkNode that = (SinkNode) o;
        if ((i = CompareUtils.compare(node.getRuleSet(), that.getDescriptor(), 1)) != 0) {
            return i;
        }
        if ((i = CompareUtils.compare(node, that.node, 1)) != 0) {
            return i;
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareNode((TaintNode)o);
    }

    /**
     * The rule reported for the sink is the entry's rule set, not the entry.
     */
    @Override
    public LoadedRule getRule() {
        return getDescriptor();
    }
}
