/*
 * Function-exit branch that holds the statement ending a function and an explicit flag, which is
 * fixed by whichever public constructor is used.
 */
package cn.com.solbevel;

public class EndFunctionBranch extends TerminalScope {
  public EndFunctionBranch(TerminalStatement n) {
    this(n, false);
  }

  public EndFunctionBranch(SingleChildBlock endStatement) {
    this(endStatement, true);
  }

  /**
   * Both public constructors lead here: a TerminalStatement gives explicit false and a
   * SingleChildBlock gives explicit true.
   */
  private EndFunctionBranch(Statement n, boolean explicit) {
    this.node = n;
    this.explicit = explicit;
  }

  public boolean isExplicit() {
    return explicit;
  }

  public boolean isTerminal() {
    return true;
  }

  public ProgramNode getNode() {
    return node;
  }

  public int hashCode() {
    return node.hashCode();
  }

  public AbstractSourceLocation getLocation() {
    return node.getLocation();
  }

  /**
   * Two branches are equal only when they hold the same statement instance and the same flag.
   * hashCode uses the node alone, so both flag values of one node share a hash, which the
   * equals/hashCode contract allows.
   */
  public boolean equals(Object obj) {
    if (obj instanceof EndFunctionBranch) {
      if (node == ((EndFunctionBranch) obj).node
              && this.explicit == ((EndFunctionBranch) obj).explicit) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return "endfunction()";
  }

  public BranchCategory getKind() {
    return BranchCategory.END_FUNCTION;
  }

  private final Statement node;
  private final boolean explicit;
}
