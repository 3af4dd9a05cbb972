/*
 * Lists the literal categories a literal node reports through kind().
 */
package cn.com.solbevel;

/**
 * LiteralNode(文字量)的类型
 */
public enum LiteralKind {
    STRING, CHAR, BOOLEAN, INT, LONG, FLOAT, DOUBLE, NULL, CLASS
}
