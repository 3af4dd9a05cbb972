/*
 * A contract for name-table symbols whose modifiers can be added, removed and tested as a group,
 * and reached as a ModifierSet through getHandler.
 */
package cn.com.solbevel;

/**
 * A symbol of the name tables that carries modifiers.
 */
public interface SymbolMeta {

    void addModifiers(Modifier... modifiers);

    void removeModifiers(Modifier... modifiers);

    /** True when the symbol has every one of the given modifiers. */
    boolean hasModifiers(Modifier... modifiers);

    ModifierSet getHandler();
}
