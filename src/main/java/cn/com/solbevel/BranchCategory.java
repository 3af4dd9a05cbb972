/*
 * Enumerates how a branch can end; each constant keeps its label in a field set by the
 * constructor.
 */
package cn.com.solbevel;

/**
 * Kinds of branch ending, each paired with a dotted display label.
 */
public enum BranchCategory {
  BRANCH_THEN("Branch.Then"),
  BRANCH_ELSE("Branch.Else"),
  CLOBBER("Clobber"),
  END_FUNCTION("EndFunction"),
  END_SCOPE("EndScope"),
  ESCAPE("Escape"),
  META("Meta"),
  NORMAL("Normal");

  private String label;

  BranchCategory(String label) {
    this.label = label;
  }
}
