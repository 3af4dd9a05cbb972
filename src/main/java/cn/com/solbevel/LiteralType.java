package cn.com.solbevel;

/**
 * This is the type of the literal.
 */
public enum LiteralType {
    /**
     * Each LiteralNode subclass returns exactly one of these from getType.
     */
    STRING,
    CHAR,
    BOOLEAN,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    NULL,
}
