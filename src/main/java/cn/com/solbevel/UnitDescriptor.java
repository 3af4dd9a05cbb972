/*
 * A Location standing for a unit's type metadata, scoped by the unit's forced-global class
 * descriptor. Equality and hashing follow the unit. Its receiver is the GLOBALS kind with a
 * one-element path holding the scope, or null when there is no scope.
 */
package cn.com.solbevel;

/**
 * 单元
 */
public class UnitDescriptor extends Location {
    public final TypeMeta unit;

    public UnitDescriptor(TypeMeta unit) {
        // Checked only when assertions are enabled; toLocation still handles a null scope.
        assert unit.getForcedGlobal() != null;

        this.unit = unit;
    }

    @Override
    public ClassDescriptor getScope() {
        return unit.getForcedGlobal();
    }

    /**
     * @see TypeMeta
     */
    @Override
    public Language getNode() {
        return unit;
    }

    @Override
    public ReceiverRef toLocation() {
        ClassDescriptor scope = getScope();

        if (scope == null) {
            return null;
        }

        return new ReceiverRef(ReceiverKind.GLOBALS, ElementPath.append(ElementPath.EMPTY, new ValueElement(scope)));
    }

    @Override
    public TypeRef asOperand() {
        return TypeRef.of(unit);
    }

    @Override
    public int hashCode() {
        return this.unit.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == this.getClass() && this.sameAs((UnitDescriptor) obj);
    }

    public boolean sameAs(UnitDescriptor other) {
        return this.unit.equals(other.unit);
    }

    /**
     * getName returns the unit's full name, while getQualifiedName returns its raw name.
     */
    @Override
    public String getName() {
        return this.unit.getFullName();
    }

    @Override
    public String getQualifiedName() {
        return this.unit.getRawName();
    }
}
