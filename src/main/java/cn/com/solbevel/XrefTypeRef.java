/*
 * Pairs an indexed type's textual name with its resolved class symbol.
 */
package cn.com.solbevel;

/**
 * A type named in the cross-reference index, and the class symbol it stands for.
 */
public interface XrefTypeRef {

    ClassInfo2 getSymbol();

    String getName();
}
