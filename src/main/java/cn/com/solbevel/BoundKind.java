/*
 * Enumerates the bound kinds a JVM type argument can carry.
 */
package cn.com.solbevel;

/**
 * JVM类型参数限定类型
 *
 */
public enum BoundKind {
    NORMAL,
    EXTENDS,
    SUPER,
    WILD          // 通配符
}
