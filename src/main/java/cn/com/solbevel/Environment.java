/*
 * Stores an annotation's type and location, together with an immutable map of arguments that is
 * replaced as a whole on each change. Writers are synchronized and the field is volatile, so
 * readers that take no lock still see a complete map. A map obtained from getEntries keeps its
 * contents after later writes. Arguments are usually recorded first with defineLazy, and later
 * receive values through assign, which keeps the expression.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * One annotation (a C# attribute) on a declaration: the annotation's type and its named
 * arguments. An argument is held first as its expression and gets its constant value once the
 * unit's annotations are resolved.
 */
public class Environment implements Serializable {

    private final TypeRef type;
    private final SourceLocation location;
    /**
     * Starts empty, so getEntry returns null for any name until that name is defined.
     */
    private volatile PersistentHashMap<String, EnvironmentEntry> entries = PersistentHashMap.empty();

    public Environment(TypeRef type, SourceLocation location) {
        this.type = type;
        this.location = location;
    }

    public TypeRef getType() {
        return type;
    }

    public SourceLocation getLocation() {
        return location;
    }

    /** The arguments by name. The map does not change; defining or assigning replaces it. */
    public PersistentHashMap<String, EnvironmentEntry> getEntries() {
        return entries;
    }

    public EnvironmentEntry getEntry(String name) {
        return entries.get(name);
    }

    /** An argument whose value is worked out later from its expression. */
    public synchronized void defineLazy(String name, Expression value) {
        // Replaces any earlier entry under this name, which drops a value it may already have had.
        entries = entries.plus(name, new EnvironmentEntry(value, null));
    }

    public synchronized void defineValue(String name, ConstValue value) {
        // No expression is kept, so this entry's getLazyValue returns null.
        entries = entries.plus(name, new EnvironmentEntry(null, value));
    }

    /** Gives an argument its value, keeping its expression. */
    public synchronized void assign(String name, ConstValue value) {
        EnvironmentEntry old = entries.get(name);
        // For a name that was never defined, the new entry has a value and a null expression.
        entries = entries.plus(name, new EnvironmentEntry(old == null ? null : old.getLazyValue(), value));
    }

    @Override
    public String toString() {
        // Prints "@", then the type, then the entries map, where each entry prints as its value.
        return "@" + type + entries;
    }
}
