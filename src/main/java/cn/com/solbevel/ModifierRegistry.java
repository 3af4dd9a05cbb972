/*
 * Declares varargs operations to add, remove and test modifiers, and access to a ModifierSet.
 */
package cn.com.solbevel;

public interface ModifierRegistry {
    void addModifiers(Modifier... modifiers);

    void removeModifiers(Modifier... modifiers);

    boolean containsModifiers(Modifier... modifiers);

    ModifierSet getHandler();
}
