/*
 * Adds no behaviour: the field passed in goes unchanged to NodeBase, and the class is final.
 */
package cn.com.solbevel;

/**
 * A static field taken as a global root location: what AccessPath gives for a field that the
 * GlobalPredicate accepts, and what SeedState seeds for a global field.
 */
public final class GlobalNode extends NodeBase {
    public GlobalNode(FieldMeta field) {
        super(field);
    }
}
