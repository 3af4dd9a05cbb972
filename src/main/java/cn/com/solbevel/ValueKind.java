/*
 * Twelve value kinds declared in alphabetical order, so their ordinals follow that order.
 */
package cn.com.solbevel;

public enum ValueKind {
    Array, Boolean, ClassLiteral, Enum,
    FloatingPoint, FunctionPointer, Integer, Null,
    String, Symbolic, Unknown, Unresolvable
}
