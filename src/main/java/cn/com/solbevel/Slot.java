package cn.com.solbevel;

/**
 * The value a key holds on entry to the function, before any definition in it: the version that
 * FlowAnalysis starts each key with.
 */
public abstract class Slot extends SimpleConstraint {
}
