/*
 * Base of the cross-reference index symbols: subclasses supply the type reference, while the
 * language, name, enclosing scope and location are fixed at construction. version starts at
 * XrefIndex.VERSION for every new symbol and, not being final, can be changed afterwards.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * The state every symbol of the cross-reference index shares: its language, name, enclosing
 * scope and place, and the stream format it was written in.
 */
public abstract class AbstractSymbol implements Symbol, Serializable {

    private static final long serialVersionUID = 1L;

    protected final Language2 language;
    protected final String name;
    protected final SymbolScope outerScope;
    protected final Location2 location;
    protected int version = XrefIndex.VERSION;

    protected AbstractSymbol(Language2 language, String name, SymbolScope outerScope, Location2 location) {
        this.language = language;
        this.name = name;
        this.outerScope = outerScope;
        this.location = location;
    }

    public abstract XrefTypeRef getTypeRef();
}
