/*
 * Extends Symbol with access to the cross-reference type that the symbol names.
 */
package cn.com.solbevel;

/**
 * An index symbol that names a type, such as a typedef.
 */
public interface Entity extends Symbol {

    XrefTypeRef getTypeRef();
}
