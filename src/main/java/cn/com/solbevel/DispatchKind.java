/*
 * Three constants with no fields or methods of their own.
 */
package cn.com.solbevel;

/**
 * How an indirect call reaches its target.
 */
public enum DispatchKind {
    POINTER,
    THREAD_SPAWN,
    IDL_DISPATCH
}
