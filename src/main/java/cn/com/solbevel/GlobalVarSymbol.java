/*
 * Adapts a VariableDeclaration to the Language interface by forwarding every accessor to it; only
 * getKind is fixed, at VARIABLE. Several accessors map to differently named declaration methods:
 * getLanguage reads getSymbolScope, getAltName reads getAlias, getScope reads getSourceLocation
 * and getNamespace reads getScopedName.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * A static or global variable of the program tree, seen as a symbol of the name tables: names,
 * type, place and modifiers are those of its declaration.
 */
public class GlobalVarSymbol implements Language, Serializable {

    private final VariableDeclaration declaration;

    public GlobalVarSymbol(VariableDeclaration declaration) {
        this.declaration = declaration;
    }

    public VariableDeclaration getDeclaration() {
        return declaration;
    }

    public String getSimpleName() {
        return declaration.getName();
    }

    public Language2 getLanguage() {
        return declaration.getSymbolScope();
    }

    /** In the order of the declarations. */
    public int compareTo(Object o) {
        // Casts without a check, so comparing with an object of any other type throws
        // ClassCastException.
        return declaration.compareTo(((GlobalVarSymbol) o).declaration);
    }

    public String getDisplayName() {
        return declaration.getDisplayName();
    }

    public String getFullName() {
        return declaration.getFullName();
    }

    public String getAltName() {
        return declaration.getAlias();
    }

    public SourceLocation getScope() {
        return declaration.getSourceLocation();
    }

    public TypeRef getType() {
        return declaration.getType();
    }

    public ScopedName getNamespace() {
        return declaration.getScopedName();
    }

    public Kind getKind() {
        return Kind.VARIABLE;
    }

    public boolean hasModifiers(Modifier... modifiers) {
        return declaration.containsModifiers(modifiers);
    }

    public ModifierSet getHandler() {
        return declaration.getHandler();
    }
}
