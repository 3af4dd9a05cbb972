/*
 * Groups control-flow findings: findings with equal pivot, rule and target give equal keys, so
 * they can share one map entry.
 */
package cn.com.solbevel;

import java.util.Objects;

/**
 * What the paths of one ControlFlowTrace share: the pivot step, the rule and the variable the
 * pivot is about.
 */
class TraceKey {
    final TraceNode node;
    final MethodSetRule rule;
    final Language target;

    TraceKey(ControlFlowStateFinding path) {
        this.node = path.getPivot();
        this.rule = path.getRule();
        // The target is read from the pivot node itself, not from the finding.
        this.target = node.target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TraceKey)) return false;
        TraceKey other = (TraceKey) o;
        // target may be null, so it goes through Objects.equals; node and rule must not be null.
        return node.equals(other.node) && rule.equals(other.rule) && Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(node, rule, target);
    }
}
