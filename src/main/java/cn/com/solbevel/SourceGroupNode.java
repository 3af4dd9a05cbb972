/*
 * Wraps a LoadedRule as a taint source node whose identity, hash and ordering all come from that
 * rule alone. Because kind and depth are constants, two nodes differ only by rule, and compareNode
 * separates node classes by name before comparing positions.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Source node identified only by its rule; the kind is always SOURCE and the depth 0.
 */
class SourceGroupNode implements TypedValueSource, SerializableMarker {

    public final LoadedRule rule;

    public SourceGroupNode(LoadedRule rule) {
        this.rule = rule;
    }

    @Override
    public LoadedRule getPosition() {
        return rule;
    }

    @Override
    public TaintNodeKind kind() {
        return TaintNodeKind.SOURCE;
    }

    @Override
    public int depth() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a SourceGroupNode,
        // even when both hold the same rule.
        if (o == null || getClass() != o.getClass()) return false;

        SourceGroupNode that = (SourceGroupNode) o;

        return rule.equals(that.rule);
    }

    @Override
    public int hashCode() {
        return rule.hashCode();
    }

    /**
     * Orders by class name, then position; since the position is the rule, this agrees with
     * equals.
     */
    public int compareNode(@NotNull TypedValueSource o) {
        if (this == o) {
            return 0;
        }

        int i;

        if ((i = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1)) != 0) {
            return i;
        }
        if ((i = CompareUtils.compare(getPosition(), o.getPosition(), 1)) != 0) {
            return i;
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a TypedValueSource fails the cast with a ClassCastException.
        return compareNode((TypedValueSource)o);
    }

}
