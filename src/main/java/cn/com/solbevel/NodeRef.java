/*
 * Identifies a position inside a block by pairing a key node with an index, and collects the
 * NodeRefEntry items added for it. The id and key strings join the node's id or name to the index
 * with a colon, e.g. id n7 at index 2 gives n7:2.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Refers to a node at a numbered position within a block.
 */
public final class NodeRef {
  public final Key node;
  public final Constraint block;
  public final int index;
  /**
   * getEntries returns this list itself, not a copy, so changes made by callers show up here.
   */
  private List<NodeRefEntry> entries = new ArrayList<NodeRefEntry>(2);
  public static final String SEPARATOR = ":";
  
  public NodeRef(Key n, Constraint block, int index) {
    this.node = n;
    this.block = block;
    this.index = index;
  }
  
  public void addEntry(NodeRefEntry entry) {
    entries.add(entry);
  }
  
  public List<NodeRefEntry> getEntries() {
    return entries;
  }
  
  public String getNodeId() {
    return node.getId() + SEPARATOR + index;
  }
  
  public String getNodeKey() {
    return node.getName() + SEPARATOR + index;
  }
  
  @Override public String toString() {
    return getNodeId();
  }
}
