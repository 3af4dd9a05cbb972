/*
 * Edge to a field rule whose identity is the field alone: default path, priority 0, weight 1,
 * never recursive, and a signature built from the field's positive and negative sets.
 */
package cn.com.solbevel;

class FieldTransition implements WeightedEdge, SerializableMarker {

    public final PinHolder field;

    public FieldTransition(PinHolder field) {
        this.field = field;
    }

    public ElementList getPath() {
        return ElementList.getDefault();
    }

    public PinHolder getField() {
        return field;
    }

    public SignedSet getSignature() {
        return SignedSet.ofSets(field.getPositive(), field.getNegative());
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

        FieldTransition that = (FieldTransition) o;

        // Only the field takes part in equality, so hashCode delegates to it directly.
        if (!field.equals(that.field)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return field.hashCode();
    }

    @Override
    public LoadedRule getTarget() {
        return getField();
    }
}
