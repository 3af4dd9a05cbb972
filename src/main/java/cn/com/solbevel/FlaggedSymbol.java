/*
 * Extends Symbol with one query: whether the symbol is deprecated.
 */
package cn.com.solbevel;

/**
 * An index symbol that records whether it is deprecated.
 */
public interface FlaggedSymbol extends Symbol {

    boolean isDeprecated();
}
