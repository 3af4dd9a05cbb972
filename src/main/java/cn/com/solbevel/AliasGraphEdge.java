/*
 * A labelled edge to a node of the alias graph, optionally carrying a condition. getConditions
 * turns that single optional condition into a persistent set, empty when there is none, so callers
 * can merge condition sets along a path.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * equals and hashCode use only target and label. The ordering uses label and condition but not the
 * target, so it may treat edges as equal when equals does not.
 */
class AliasGraphEdge implements Comparable {
    private final AliasNode target;
    private final PathElement label;
    /**
     * Null means the edge holds with no condition.
     */
    private final AliasOperation condition;

    public AliasGraphEdge(AliasNode target, PathElement label, AliasOperation condition) {
        this.target = target;
        this.label = label;
        this.condition = condition;
    }

    public AliasNode getTarget() {
        return target;
    }

    public PathElement getLabel() {
        return label;
    }

    public PersistentSet<AliasOperation> getConditions() {
        PersistentSet<AliasOperation> result = PersistentSet.empty();
        if (condition != null) {
            result = result.plus(condition);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes, in step with equals, which also ignores the condition.
        int result = target.hashCode();
        result ^= label.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AliasGraphEdge)) return false;
        AliasGraphEdge e = (AliasGraphEdge) obj;
        return target.equals(e.target) && label.equals(e.label);
    }

    public int compareEdge(AliasGraphEdge o) {
        if (this == o) return 0;
        int tmp;
        if ((tmp = label.compareTo(o.label)) != 0) {
            return tmp;
        }
        // compareNullable decides how a missing condition ranks against a present one.
        tmp = CompareUtils.compareNullable(condition, o.condition, 1);
        return tmp;
    }

    @Override
    public String toString() {
        // Only the label is printed, so edges to different targets print alike.
        return label.toString();
    }

    @Override
    public int compareTo(Object o) {
        return compareEdge((AliasGraphEdge)o);
    }
}
