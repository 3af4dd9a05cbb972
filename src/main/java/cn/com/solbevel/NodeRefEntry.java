package cn.com.solbevel;

/**
 * An entry on a version (NodeRef): an action at it, or the bookkeeping that FlowAnalysis leaves
 * for a join operand (JoinIndex) or a value slot (SlotValue).
 */
public abstract class NodeRefEntry {
}
