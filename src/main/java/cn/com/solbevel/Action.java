package cn.com.solbevel;

/**
 * What a block does at a key without defining a new version of it: FlowAnalysis attaches each
 * stored action to the current version as an entry and hands that version to its assigner.
 */
public abstract class Action extends NodeRefEntry {
}
