/*
 * Abstract base for a branch record tied to a program node, built by four static factories: scope
 * ends, clobbering assignments, and function exits from a return or an end block. Subclasses
 * supply node, location, kind and equality. The defaults report non-escape, non-terminal and no
 * scope.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.TextUtils;

public abstract class Branch  {
  public static Branch create(VariableDeclaration s, BasicBlock container) {
    return new EndScope(s, container);
  }

  public static Branch createClobber(
          VariableDeclaration state, Assignment assignNode) {
    return new ClobberBranch(state, assignNode);
  }

  public static Branch ofReturn(TerminalStatement n) {
    return new EndFunctionBranch(n);
  }

  /**
   * The end-of-block factory sets the explicit flag to true, while ofReturn sets it to false.
   */
  public static Branch ofEnd(SingleChildBlock block) {
    return new EndFunctionBranch(block);
  }

  public abstract AbstractSourceLocation getLocation();

  public  abstract ProgramNode getNode();

  public abstract String toString();

  public abstract BranchCategory getKind();

  public abstract int hashCode();

  public abstract boolean equals(Object obj);

  public boolean isEscape() {
    return false;
  }

  public boolean isTerminal() {
    return false;
  }

  public FunctionDescriptor getMeta() {
    return getNode().getRoot().resolveFunMeta();
  }

  public TypeRef getScope() {
    return null;
  }

  public String getNodeName() {
    return TextUtils.normalize(getNode().render(false, false));
  }
}
