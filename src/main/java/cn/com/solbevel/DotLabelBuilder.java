/*
 * Builds the .dot node header and footer text for basic blocks from the join and fork maps of a
 * ResultMaps. Each JOIN or FORK entry becomes one escaped line ended by \l, which Graphviz renders
 * as a left-justified line.
 */
package cn.com.solbevel;

import java.util.Map;

/**
 * Provides the fork/join labels of blocks for .dot graphs.
 */
public class DotLabelBuilder<L extends Key> extends NodeFormatter {
  private final Map<BasicBlock, Map<L, JoinState>> joinsByBlock;
  private final Map<BasicBlock, Map<L, ValueSlots>> forksByBlock;
  
  public DotLabelBuilder(ResultMaps<L> result) {
    this.joinsByBlock = result.joins;
    this.forksByBlock = result.results;
  }
  
  @Override public String nodeHeader(BasicBlock m) {
    StringBuilder sb = new StringBuilder();
    
    // render the join entries
    Map<L, JoinState> joinEntries = joinsByBlock.get(m);
    for (JoinState joinEntry : joinEntries.values()) {
      sb.append(DotWriter.escapeLabel(joinLabel(joinEntry))).append("\\l");
    }
    
    return sb.toString();
  }
  
  public String joinLabel(JoinState entry) {
    StringBuilder sb = new StringBuilder();
    sb.append(entry.entry).append(" = JOIN(");
    if (entry.operandCount()> 0) {
      for (NodeRef nref : entry.keys()) {
        sb.append(nref.index).append(",");
      }
      // Drops the comma left after the last operand, so operand indices 2 and 5 give e =
      // JOIN(2,5), and an entry with no operands gives e = JOIN().
      sb.setLength(sb.length()-1);
    }
    sb.append(")");
    return sb.toString();
  }
  
  @Override public String nodeFooter(BasicBlock m) {
    // Without fork results, the footer is null rather than an empty string.
    if (forksByBlock == null) {
      return null;
    }
    
    StringBuilder sb = new StringBuilder();
    
    // render the fork entries
    Map<L, ValueSlots> forkEntries = forksByBlock.get(m);
    for (ValueSlots forkEntry : forkEntries.values()) {
      sb.append(DotWriter.escapeLabel(forkLabel(forkEntry))).append("\\l");
    }
    
    return sb.toString();
  }
  
  public String forkLabel(ValueSlots entry) {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    // A missing branch prints as an underscore, so a true branch at index 3 with no false branch
    // gives (3,_) = FORK(e).
    if (entry.whenTrue != null) sb.append(entry.whenTrue.index);
    else sb.append("_");
    sb.append(",");
    if (entry.whenFalse != null) sb.append(entry.whenFalse.index);
    else sb.append("_");
    sb.append(") = FORK(");
    sb.append(entry.entry);
    sb.append(")");
    return sb.toString();
  }
}
