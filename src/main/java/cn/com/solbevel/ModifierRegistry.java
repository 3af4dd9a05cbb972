package cn.com.solbevel;

public interface ModifierRegistry {
    /**
     * These are varargs methods, so each takes any number of modifiers, including none.
     */
    void addModifiers(Modifier2... modifiers);

    void removeModifiers(Modifier2... modifiers);

    boolean containsModifiers(Modifier2... modifiers);

    ModifierSet getHandler();
}
