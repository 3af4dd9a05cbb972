package cn.com.solbevel;

/**
 * A node keyed by a rule entry; the spec may be null, and SinkNode always returns null.
 */
public interface SinkKey extends Node2 {

    RuleEntry getNode();

    RuleSetFilter getSpec();

}
