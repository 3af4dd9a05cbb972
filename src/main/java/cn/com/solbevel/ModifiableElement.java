/*
 * Lets callers read a symbol's declaring class and test, add or remove its modifiers, either
 * directly or through the ModifierSet returned by getHandler.
 */
package cn.com.solbevel;

/**
 * A class, method or field of the Java-style symbol tables (ClassSymbol and its members), with
 * the class that declares it and its modifiers.
 */
public interface ModifiableElement {

    ClassSymbol getOwner();

    /** True when every one of the given modifiers is present. */
    boolean contains(Modifier... modifiers);

    void add(Modifier... modifiers);

    void removeModifiers(Modifier... modifiers);

    ModifierSet getHandler();
}
