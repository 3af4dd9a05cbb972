package cn.com.solbevel;

/**
 * A symbol of the name tables that carries modifiers.
 */
public interface SymbolMeta {

    void addModifiers(Modifier2... modifiers);

    void removeModifiers(Modifier2... modifiers);

    /** True when the symbol has every one of the given modifiers. */
    boolean hasModifiers(Modifier2... modifiers);

    ModifierSet getHandler();
}
