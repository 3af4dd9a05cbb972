/*
 * Edge to a method rule: default path, priority 0, weight 1, never recursive, and a signature
 * built from the method's positive and negative sets.
 */
package cn.com.solbevel;

class MethodTransition implements WeightedEdge, SerializableMarker {

    public final OutsNode method;

    public MethodTransition(OutsNode method) {
        this.method = method;
    }

    public OutsNode getMethod() {
        return method;
    }

    public ElementList getPath() {
        return ElementList.getDefault();
    }

    public SignedSet getSignature() {
        return SignedSet.ofSets(method.getPositive(), method.getNegative());
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public float getWeight() {
        return 1.0F;
    }

    @Override
    public boolean isRecursive() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MethodTransition that = (MethodTransition) o;

        // Equality and hash both rest on the method alone, so two edges to the same method are
        // interchangeable as map keys.
        if (!method.equals(that.method)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return method.hashCode();
    }

    @Override
    public LoadedRule getTarget() {
        return getMethod();
    }
}
