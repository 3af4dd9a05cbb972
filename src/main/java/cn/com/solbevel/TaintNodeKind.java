/*
 * Names the three roles, sink, source and entry, that taint nodes are sorted into.
 */
package cn.com.solbevel;

/**
 * Roles a TaintNode can report; each node class returns exactly one constant.
 */
public enum TaintNodeKind {
    SINK,
    SOURCE,
    ENTRY
}
