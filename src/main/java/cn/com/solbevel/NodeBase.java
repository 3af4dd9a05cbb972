/*
 * Treats a static field as an analysis location. Scope, node, operand type and names all come from
 * the wrapped field. toLocation turns the field's binding class into a globals receiver path.
 * Equality and hashing depend only on the field and the exact subclass.
 */
package cn.com.solbevel;

/**
 * A static field as a location, the base of ValueParameter. Like UnitDescriptor, its value sits
 * under the globals receiver at the element of its scope, here the field's storage.
 */
public abstract class NodeBase extends Location {
    public final FieldMeta field;

    protected NodeBase(FieldMeta field) {
        this.field = field;
    }

    @Override
    public ClassDescriptor getScope() {
        return field.getBinding();
    }

    @Override
    public Language getNode() {
        return field;
    }

    @Override
    public ReceiverRef toLocation() {
        ClassDescriptor scope = getScope();
        // A field with no binding class has no globals location, so null is returned.
        if (scope == null) {
            return null;
        }
        return new ReceiverRef(ReceiverKind.GLOBALS, ElementPath.append(ElementPath.EMPTY, new ValueElement(scope)));
    }

    @Override
    public TypeRef asOperand() {
        return field.getType();
    }

    @Override
    public int hashCode() {
        return field.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass keeps two different subclasses over the same field unequal, even
        // though their hash codes match.
        return obj != null && obj.getClass() == getClass() && field.equals(((NodeBase) obj).field);
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public String getQualifiedName() {
        return field.getQualifiedName();
    }
}
