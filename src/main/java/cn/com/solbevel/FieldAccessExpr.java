/*
 * Models a field access whose field metadata is looked up lazily by owner type and name, and
 * cached in the subclass's NamedHolder. getField fills the cache once under the object lock and
 * falls back to UnknownType.INSTANCE; the type, name pair, access text and display name all read
 * through it. The name node is the only child reachable by index, and it cannot be replaced.
 * create picks a MemberReference or a BlockExpression depending on whether an owner expression is
 * given, and every copy method delegates to copyFieldAccess.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Field access node. The name, the owner type node and the cached FieldMeta live in the subclass's
 * NamedHolder.
 */
public abstract class FieldAccessExpr extends Expression {

    /**
     * Shared by all instances, so each missing owner.field pair is logged only once.
     */
    private static final SynchronizedPersistentSet<String> reportedMissingFields = new SynchronizedPersistentSet<>();

    public FieldAccessExpr() {
    }

    /**
     * field must be non-null; its owner and its name supply the holder's owner node and name.
     */
    protected FieldAccessExpr(LocationInfo scope, @NotNull FieldMeta field) {
        super(scope);
        // The owner type node is built from the field's owner and parented here. The metadata is
        // preset, so no lookup is needed later.
        getHolder().setOwnerTypeNode(new CompositeNode(scope, TypeRef.of(field.getOwner())));
        getHolder().getOwnerTypeNode().attachToParent(this);
        getHolder().setName(field.getName());
        getHolder().setFieldMeta(field);
    }

    /**
     * The field metadata is left unset and is looked up on the first getField call.
     */
    protected FieldAccessExpr(LocationInfo scope, @NotNull CompositeNode ownerTypeNode, @NotNull String name) {
        super(scope);
        getHolder().setOwnerTypeNode(ownerTypeNode);
        ownerTypeNode.attachToParent(this);
        getHolder().setName(name);
    }

    /**
     * Sets no holder values, so getNameNode may return null; getField then stores
     * UnknownType.INSTANCE.
     */
    protected FieldAccessExpr(LocationInfo scope) {
        super(scope);
    }

    /**
     * Each subclass supplies its own holder, and every accessor in this class reads and writes
     * through it.
     */
    public abstract NamedHolder getHolder();

    public abstract FieldAccessExpr copyFieldAccess();

    public abstract Expression getReceiver();

    @Override
    protected abstract Expression resolveOnce();

    public CompositeNode getNameNode() {
        return getHolder().getOwnerTypeNode();
    }

    public String getFieldName() {
        return getHolder().getName();
    }

    /** The field's name, as the copies and the checks read it. */
    @Override
    public String getReferencedName() {
        return getFieldName();
    }

    /**
     * An unresolved field gives null here rather than the alternate name of UnknownType.
     */
    public String getMetadataName() {
        FieldMeta fieldMeta = getField();
        // Identity check against the shared UnknownType.INSTANCE marker.
        if (fieldMeta != UnknownType.INSTANCE) {
            return fieldMeta.getAlternateName();
        }
        return null;
    }

    public String getDisplayName() {
        String metadataName = getMetadataName();
        // Falls back to the source name whenever the metadata name is null, which includes an
        // unresolved field.
        return metadataName != null ? metadataName : getFieldName();
    }

    @NotNull
    public static FieldMeta lookupFieldMetadata(@Nullable TypeMeta ownerTypeMetadata, @NotNull String name) {
        // A null owner falls back to the type from UnknownTypeMeta.ensureSuperTypes().
        if (ownerTypeMetadata == null) {
            ownerTypeMetadata = UnknownTypeMeta.ensureSuperTypes();
        }
        FieldMeta field = ownerTypeMetadata.findField(name);
        if (field == null) {
            // Never returns null: a missing field yields UnknownType.INSTANCE. For owner "Foo" and
            // name "bar" the key is "Foo.bar", and add is true only the first time, so the log
            // entry appears once.
            field = UnknownType.INSTANCE;

            String key = new StringBuilder(String.valueOf(ownerTypeMetadata.getDisplayName())).append(".").append(name).toString();
            if (reportedMissingFields.add(key)) {
                ProjectLogger.severe(
                        new StringBuilder().append("Unable to locate field metadata for field ")
                                .append(name).append(" in type ").append(ownerTypeMetadata.getDisplayName())
                                .toString());
            }
        }
        return field;
    }

    @NotNull
    public static FieldMeta lookupFieldMetadataByType(@NotNull String name, @NotNull Language2 resolveScope, @NotNull String fieldName) {
        // The owner type is looked up by name in the primary context's name table within
        // resolveScope; when that gives null, lookupFieldMetadata uses its fallback type.
        return lookupFieldMetadata(NameTable.getPrimaryContext().lookupType(name, resolveScope), fieldName);
    }

    /**
     * Synchronized together with getCachedFieldMetadata, so two threads do not both look up and
     * store the field; notifyChanged runs only when the cache is being filled.
     */
    @NotNull
    public synchronized FieldMeta getField() {
        if (getCachedFieldMetadata() == null) {
            CompositeNode ownerTypeNode = getNameNode();
            if (ownerTypeNode != null) {
                // Resolution uses the name node's type name and this node's symbol scope.
                getHolder().setFieldMeta(lookupFieldMetadataByType(ownerTypeNode.getTypeName(), getSymbolScope(), getFieldName()));
            } else {
                getHolder().setFieldMeta(UnknownType.INSTANCE);
            }
            notifyChanged();
        }
        // Read back from the holder, so the value stored just above is what is returned.
        return getCachedFieldMetadata();
    }

    @Nullable
    public synchronized FieldMeta getCachedFieldMetadata() {
        return getHolder().getFieldMeta();
    }

    @Override
    @Nullable
    protected Pair<Language, ElementPath> getNamePair() {
        // Null for an unresolved field. Without a receiver the result is the field's binding with
        // an empty path. A receiver with no path gives a null type and a path holding only this
        // field.
        FieldMeta field = getField();
        if (field instanceof UnknownType) {
            return null;
        }
        if (getReceiver() == null) {
            return Pair.of(field.getBinding(), ElementPath.EMPTY);
        }
        Pair<Language, ElementPath> basePath = getReceiver().getNamePair();
        if (basePath == null) {
            return Pair.of(null, ElementPath.append(ElementPath.EMPTY, new PropertyElement(field)));
        }
        return Pair.of(basePath.getLeft(), (ElementPath.append(basePath.getRight(), new PropertyElement(field))));
    }


    @Override
    @NotNull
    public TypeRef computeType(boolean strict) {
        // In non-strict mode a type cast's formula takes priority; strict mode always returns the
        // field's declared type.
        if (!strict && hasTypeCast()) {
            return getTypeCast().getFormula();
        }
        return getField().getType();
    }

    @Override
    public String accessText() {
        // Without a receiver this is the field's own qualified name. Otherwise it is the
        // receiver's name, a dot and the resolved field name, e.g. "a" and "b" give "a.b". It is
        // null when the receiver's name is null.
        if (getReceiver() == null) {
            FieldMeta field = getField();
            if (field instanceof UnknownType) {
                return null;
            }
            return field.getQualifiedName();
        }

        Expression parent = getReceiver();
        if (parent == null) {
            return null;
        }
        String ownerName = parent.accessText();
        if (ownerName == null) {
            return null;
        }

        // Uses the resolved metadata's name rather than the source name from getFieldName.
        String fieldName = getField().getName();

        return new StringBuilder()
                .append(ownerName)
                .append(".")
                .append(fieldName)
                .toString();
    }

    @Override
    public String toString() {
        // Appends the source field name in parentheses; for a field named bar the text ends in
        // "(bar)".
        return new StringBuilder(String.valueOf(super.toString()))
                .append("(")
                .append(getFieldName())
                .append(")")
                .toString();
    }

    @Override
    public Language getTypeNode() {
        // The type node is the resolved field metadata itself, which may be UnknownType.INSTANCE.
        return getField();
    }


    @Override
    public ProgramNode getChild(int index) {
        // Index 0 is the name node; any other index throws, with the index as the message.
        switch (index) {
            case 0:
                return getNameNode();
            default:
                throw new IndexOutOfBoundsException(new StringBuilder(String.valueOf(index)).toString());
        }
    }

    @Override
    public abstract int getChildCount();

    @Override
    public int indexOfChild(ProgramNode child) {
        // Compared by identity, so a null child matches when the name node is also null.
        if (child == getNameNode()) {
            return 0;
        }
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode old, ProgramNode newChild) {
        // The name node cannot be replaced. Other nodes get IllegalArgumentException, the name
        // node UnsupportedOperationException.
        if (old != getNameNode()) {
            throw new IllegalArgumentException(old.toString());
        }
        throw new UnsupportedOperationException();
    }

    public static FieldAccessExpr create(LocationInfo scope, Expression ownerType, CompositeNode ownerTypeNode, String name) {
        // With no owner expression a MemberReference is built, otherwise a BlockExpression.
        if (ownerType == null) {
            return new MemberReference(scope, ownerTypeNode, name);
        }
        return new BlockExpression(scope, ownerType, ownerTypeNode, name);
    }


    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitorInterface, P p) {
        return visitorInterface.visit(this, p);
    }

    public boolean isEnvironment() {
        // Resolves the field first, so for an unresolved field the modifiers come from
        // UnknownType.INSTANCE.
        return getField().hasModifier(Modifier.ENVIRONMENT);
    }

    public Expression getOuterType() {
        // The receiver is passed through Expression.unwrap, and a null receiver is passed to it as
        // is.
        return Expression.unwrap(getReceiver());
    }

    @Override
    public AstAttributes getInfo() {
        // The holder also serves as this node's AST attributes.
        return getHolder();
    }

    @Override
    public Expression copyExpr() {
        // copyExpr, clone, copyNode and copy all return copyFieldAccess, so a subclass controls
        // copying in one place.
        return copyFieldAccess();
    }

    @Override
    public Object clone() {
        // Returns the subclass copy without calling super.clone.
        return copyFieldAccess();
    }

    @Override
    public ProgramNode copyNode() {
        return copyFieldAccess();
    }

    @Override
    public ResolvedType copy() {
        return copyFieldAccess();
    }
}
