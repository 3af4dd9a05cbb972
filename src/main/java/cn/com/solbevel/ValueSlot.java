/*
 * Identifies a field phi by field metadata plus the SSA version its base carried at construction,
 * so reads of one field through different base versions are different slots.
 */
package cn.com.solbevel;

/**
 * Key of a field phi: the field together with the SSA version of its base.
 */
public class ValueSlot implements ValueKey {

    private FieldMeta node;

    private SsaVariable value;

    ValueSlot(FieldMeta node, Expression base) {

        this.node = node;
        // The version is read once, so later renaming of the base does not change this slot.
        value = base.getObjectAttribute(SsaTransform.ssaVarKey);

        assert value != null;
    }

    @Override
    public boolean equals(Object otherObj) {

        if (this == otherObj) {
            return true;
        }

        if (!(otherObj instanceof ValueSlot)) {
            return false;
        }
        ValueSlot other = (ValueSlot) otherObj;

        if (node.equals(other.node)
                && value.equals(other.value)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {

        // Consistent with equals, because both use only node and value.
        return 29 * node.hashCode() + value.hashCode();
    }

    public FieldMeta getNode() {
        return node;
    }

    /**
     * Changing node or value changes the hash, so a slot must not be mutated while it is a key in
     * a hash map such as useBlocks.
     */
    public void setNode(FieldMeta node) {
        this.node = node;
    }

    public SsaVariable getValue() {
        return value;
    }

    public void setValue(SsaVariable value) {
        this.value = value;
    }

}
