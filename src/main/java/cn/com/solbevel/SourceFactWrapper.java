/*
 * Adapts one signed rule to the weighted-edge interface. It has the default path, priority 0 and
 * weight 1, is never recursive, and returns the rule as its target. The signature is the rule's
 * positive and negative sets when the rule is signed, and the shared empty set otherwise. Equality
 * and hashing follow the wrapped rule.
 */
package cn.com.solbevel;

/**
 * Edge type backed by a single signed rule.
 */
class SourceFactWrapper implements WeightedEdge {
    private SignedRule edge;

    SourceFactWrapper(SignedRule edge) {
        this.edge = edge;
    }

    @Override
    public ElementList getPath() {
        return ElementList.getDefault();
    }

    public SignedRule getValue() {
        return edge;
    }

    @Override
    public SignedSet getSignature() {
        // An unsigned rule yields SignedSet.EMPTY2 rather than null.
        return edge.isSigned()
                ? SignedSet.ofSets(edge.getPositive(), edge.getNegative())
                : SignedSet.EMPTY2;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public float getWeight() {
        return 1;
    }

    @Override
    public boolean isRecursive() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SourceFactWrapper edge2 = (SourceFactWrapper) o;
        return edge.equals(edge2.edge);
    }

    @Override
    public int hashCode() {
        return edge.hashCode();
    }

    @Override
    public LoadedRule getTarget() {
        // The target is the wrapped rule itself.
        return getValue();
    }

}
