/*
 * Gives a node's symbol name to code that only needs the name.
 */
package cn.com.solbevel;

/**
 * A node of the Java-style tree that carries a symbol name.
 */
public interface Named {
    String getSymbolName();
}
