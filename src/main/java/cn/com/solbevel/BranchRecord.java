package cn.com.solbevel;

/**
 * A condition stored in a variable. negated is true when the condition holds for a null node.
 */
class BranchRecord {
  /** Expression the recorded condition refers to. */
  public final ResolvedType node;

  public final boolean negated;
  /** is instance check? */
  public final boolean resultFlag;

  BranchRecord(ResolvedType node, boolean negated, boolean resultFlag) {
    this.node = node;
    this.negated = negated;
    this.resultFlag = resultFlag;
  }
}
