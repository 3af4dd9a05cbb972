/*
 * Symbol categories; ordinal values follow the order declared below.
 */
package cn.com.solbevel;

/**
 * What a symbol is, as Language.getKind reports it.
 */
public enum Kind {
    TYPE,
    TYPEDEF,
    FUNCTION,
    FIELD,
    VARIABLE,
    MACRO,
    LABEL
}
