/*
 * An abstract key for a value stored outside functions; it is identified through getId by its
 * qualified name.
 */
package cn.com.solbevel;

/**
 * A place that holds a value outside any function: a unit's globals or a field.
 */
public abstract class Location implements Key {

    public abstract ClassDescriptor getScope();

    public abstract Language getNode();

    /** Where the value is read and written; null where it has none. */
    public abstract ReceiverRef toLocation();

    public abstract TypeRef asOperand();

    public abstract String getName();

    public abstract String getQualifiedName();

    /** A location is told apart by its qualified name. */
    public String getId() {
        // Locations that share a qualified name share an id.
        return getQualifiedName();
    }
}
