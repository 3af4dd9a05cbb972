/*
 * A Location that stands for one variable declaration; equality and hashing depend only on that
 * declaration. When a declaring node is found at construction, it supplies the operand type;
 * otherwise the declaration's own type is used.
 */
package cn.com.solbevel;

public final class FieldDescriptor extends Location {
    public final VariableDeclaration declaration;
    public final ResolvedType binding;

    public FieldDescriptor(VariableDeclaration declaration) {
        // A null declaration is rejected only when assertions are enabled.
        assert declaration != null;
        this.declaration = declaration;
        // May be null; asOperand then falls back to the declared type.
        this.binding = ExpressionNames.findDeclaringNode(declaration);
    }

    @Override
    public ClassDescriptor getScope() {
        return this.declaration.getStorage();
    }

    @Override
    public Language getNode() {
        return this.declaration.getSymbolNode();
    }

    @Override
    public ReceiverRef toLocation() {
        // A declaration without a name has no receiver, so null is returned.
        if (this.declaration.getName() == null) {
            return null;
        }

        return new ReceiverRef(ReceiverKind.ofVariable(this.declaration), ElementPath.EMPTY);
    }

    @Override
    public TypeRef asOperand() {
        if (this.binding != null) {
            return this.binding.getResolvedType();
        } else {
            return this.declaration.getType();
        }
    }

    @Override
    public int hashCode() {
        return this.declaration.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == this.getClass() && this.sameAs((FieldDescriptor) obj);
    }

    public boolean sameAs(FieldDescriptor other) {
        return this.declaration.equals(other.declaration);
    }

    @Override
    public String getName() {
        return this.declaration.getDisplayName();
    }

    @Override
    public String getQualifiedName() {
        return this.declaration.getFullName();
    }
}
