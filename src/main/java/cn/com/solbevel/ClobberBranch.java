package cn.com.solbevel;

public class ClobberBranch extends EndScope {

  public ClobberBranch(VariableDeclaration state, Assignment assignNode) {
    // Block and location both come from the assignment. getKind reports CLOBBER while getClobberExitType
    // reports NORMAL.
    super(state, assignNode.getBasicBlock(), assignNode.getLocation());
  }

  public ExitType getClobberExitType() {
    return ExitType.NORMAL;
  }

  public String toString() {
    return "clobber(" + ((VariableDeclaration) this.getNode()).getName() + ")";
  }

  public BranchCategory getKind() {
    return BranchCategory.CLOBBER;
  }
}
