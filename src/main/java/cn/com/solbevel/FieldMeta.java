/*
 * Records one field of a type for the name tables and gathers what the analyses learn about it.
 * Name, binary name, modifiers, declaration and doc are fixed at construction, while owner and
 * type can be reset. The annotation, constant-value and receiver-type sets grow as analyses run,
 * and the object's lock guards them. Those transient parts are carried by writeState and
 * readState, which must keep the same order. Callers get copies of the target and usage sets,
 * never the stored sets.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A field of a type in the name tables: its owner, name, type and modifiers, the annotations read
 * from its declaration, and what the analyses learn about it (the constant values stored into it
 * and the receiver types it may hold).
 */
public class FieldMeta implements Language, Persistable {

    private transient TypeMeta owner;
    private final String name;
    private final String binaryName;
    private transient TypeRef type;
    private final ModifierSet modifiers;
    /**
     * Resolved only in getDeclarationLocation, and may be null.
     */
    private final transient Ref<? extends ProgramNode> declaration;
    private final transient LiteralExpression jsDoc;
    private transient Set<Environment> contexts;
    private transient Set<ConstValue> targets = new LinkedHashSet<>();
    private transient Set<ReceiverType> usages = new LinkedHashSet<>();
    /**
     * Made lazily by getBinding and never written by writeState.
     */
    private transient ClassDescriptor binding;

    public FieldMeta(TypeMeta owner, String name, TypeRef type, ModifierSet modifiers) {
        // Uses name as the binary name and gives no declaration or doc.
        this(owner, name, name, type, modifiers, null, null);
    }

    /**
     * A field read from its declaration: binaryName is the name the front end gives it, declaration
     * the node it was read from.
     */
    public FieldMeta(TypeMeta owner, String name, String binaryName, TypeRef type, ModifierSet modifiers, Ref<? extends ProgramNode> declaration, LiteralExpression jsDoc) {
        this.owner = owner;
        this.name = name;
        this.binaryName = binaryName;
        this.type = type;
        this.modifiers = modifiers;
        this.declaration = declaration;
        this.jsDoc = jsDoc;
    }

    @Override
    public String getSimpleName() {
        return name;
    }

    @Override
    public String getAlternateName() {
        // Falls back to the simple name when the binary name is null.
        return binaryName != null ? binaryName : name;
    }

    /**
     * The owner's full name, a dot and the field's name.
     */
    @Override
    public String getQualifiedName() {
        // With owner full name "a.B" and name "x" this gives "a.B.x"; with no owner, just "x".
        return owner == null ? name : owner.getFullName() + "." + name;
    }

    @Override
    public TypeMeta getOwner() {
        return owner;
    }

    public void setOwner(TypeMeta owner) {
        this.owner = owner;
    }

    @Override
    public TypeRef getType() {
        return type;
    }

    @Override
    public Language2 getLanguage() {
        return owner == null ? null : owner.getLanguage();
    }

    @Override
    public Kind getKind() {
        return Kind.FIELD;
    }

    public ModifierSet getHandler() {
        return modifiers;
    }

    /** True when the field has every one of the given modifiers. */
    public boolean hasModifier(Modifier... mods) {
        return modifiers.hasAll(mods);
    }

    public boolean isStatic() {
        return hasModifier(Modifier.STATIC);
    }

    public boolean isSynthetic() {
        return hasModifier(Modifier.SYNTHETIC);
    }

    /** A library field, as FunctionDescriptor.isLibrary tells of a function. */
    public boolean isBuiltIn() {
        return hasModifier(Modifier.LIBRARY);
    }

    /** Where the field is declared; null for a field with no declaration. */
    public SourceLocation getDeclarationLocation() {
        ProgramNode node = declaration == null ? null : declaration.resolve();
        return node == null ? null : node.getLocation();
    }

    /** The annotations on the declaration, as the unit's name environments. */
    public Set<Environment> getContexts() {
        return contexts;
    }

    public void setContexts(Set<Environment> contexts) {
        this.contexts = contexts;
    }

    /** Adds the other field's annotations, for a field declared again in another part of its type. */
    public synchronized void copyAnnotations(FieldMeta other) {
        // Returns at once when other has no annotations. Otherwise it builds a new set instead of
        // adding to the stored one, so a set earlier returned by getContexts does not change. The
        // new set holds this field's annotations first, then other's new ones.
        if (other.contexts == null)
            return;
        Set<Environment> merged = contexts == null ? new LinkedHashSet<>() : new LinkedHashSet<>(contexts);
        merged.addAll(other.contexts);
        contexts = merged;
    }

    /** The storage of a static field: the one in the name tables, else its own, made at the first use; null for other fields. */
    public synchronized ClassDescriptor getBinding() {
        // Non-static fields, and static ones with no owner, keep a null binding. For a static
        // field the name-table entry wins, and a StaticFieldDescriptor is made only when none is
        // registered. The result is kept for later calls.
        if (binding == null && isStatic() && owner != null) {
            ClassDescriptor registered = NameTable.getPrimaryContext().findStorageByType(owner, name);
            binding = registered != null ? registered : new StaticFieldDescriptor(this);
        }
        return binding;
    }

    /** The constant values stored into the field; null while none is known. */
    public synchronized Set<ConstValue> getTargets() {
        // Returns an unmodifiable snapshot, so later addTarget calls don't show in it and callers
        // can't change the stored set.
        return targets.isEmpty() ? null : Collections.unmodifiableSet(new LinkedHashSet<>(targets));
    }

    /** The value when exactly one is known, else null. */
    public synchronized ConstValue getSingleTarget() {
        // With two known values, such as 1 and 2, this gives null, as it does with none.
        return targets.size() == 1 ? targets.iterator().next() : null;
    }

    public synchronized void addTarget(ConstValue value) {
        targets.add(value);
    }

    /** The receiver types the field may hold. */
    public synchronized Set<ReceiverType> getUsages() {
        // A mutable copy; changing it does not touch the stored set.
        return new LinkedHashSet<>(usages);
    }

    /** True when at least one type was new. */
    public synchronized boolean addUsages(Set<ReceiverType> types) {
        // A null set adds nothing and gives false.
        return types != null && usages.addAll(types);
    }

    /**
     * The write order must match readState.
     */
    @Override
    public synchronized void writeState(ObjectOutputStream out) throws IOException {
        // Targets and usages are written as fresh LinkedHashSet copies, so the sets read back keep
        // insertion order. Declaration, doc and binding are not written.
        out.writeObject(owner);
        out.writeObject(type);
        out.writeObject(contexts);
        out.writeObject(new LinkedHashSet<>(targets));
        out.writeObject(new LinkedHashSet<>(usages));
    }

    @Override
    public synchronized void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
        owner = (TypeMeta) in.readObject();
        type = (TypeRef) in.readObject();
        contexts = (Set<Environment>) in.readObject();
        // The casts are unchecked, so the stream must hold exactly what writeState wrote, in the
        // same order.
        targets = (Set<ConstValue>) in.readObject();
        usages = (Set<ReceiverType>) in.readObject();
    }

    @Override
    public int compareTo(Object o) {
        // Orders by qualified name; o must be a Language, or the cast throws ClassCastException.
        return getQualifiedName().compareTo(((Language) o).getQualifiedName());
    }

    @Override
    public String toString() {
        return getQualifiedName();
    }
}
