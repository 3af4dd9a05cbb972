/*
 * Walks program nodes in a fixed order per node kind and feeds a hash of each leaf-like piece into
 * the shared counter: names, operator ordinals, literal values and keyword markers. Composite
 * nodes recurse into their children through accept, so a whole subtree contributes to one counter.
 * Several subtype overloads reuse a supertype's visit by casting.
 */
package cn.com.solbevel;

/**
 * Folds a node tree into the running count held in TreeSizeCounter. Each step computes count * PRIME + h,
 * so the order of visits changes the result. Visits that return null add nothing, and some node
 * kinds throw.
 */
class TreeHasher implements NodeVisitor<TreeSizeCounter, Object> {
  /**
   * Starting from 0, mixing 5 and then 7 gives 0*29+5=5 and then 5*29+7=152. The int arithmetic
   * wraps on overflow.
   */
  private static final int PRIME = 29;

  private void mixHash(int h, TreeSizeCounter out) {
    out.setCount(out.getCount() * PRIME + h);
  }

  /**
   * Dispatches through accept so the node's own visit overload runs, rather than mixing a value
   * directly.
   */
  private void mixHash(ProgramNode node, TreeSizeCounter out) {
    node.accept(this, out);
  }

  /**
   * Only the owner is hashed; the nested node adds nothing of its own.
   */
  public Object visit(NestedNode that, TreeSizeCounter out) {
    that.getOwner().accept(this, out);
    return null;
  }

  /**
   * Contributes nothing, so any two BinaryNodes hash alike whatever their content.
   */
  public Object visit(BinaryNode that, TreeSizeCounter out) {
    return null;
  }

  /**
   * Visits the target, then the "=" marker, then the value, so swapping the sides changes the
   * count.
   */
  public Object visit(Assignment that, TreeSizeCounter out) {
    that.getTarget().accept(this, out);
    mixHash("=".hashCode(), out);
    that.getValue().accept(this, out);
    return null;
  }

  /**
   * Visits the operand, then the operator's ordinal, then the alternate.
   */
  public Object visit(OperatorExpression that, TreeSizeCounter out) {
    that.getOperand().accept(this, out);
    mixHash(that.getSymbol().ordinal(), out);
    that.getAlternate().accept(this, out);
    return null;
  }

  /**
   * Block, ClassDecl, CompilationUnit, FieldDecl, FunDecl and EmptyList throw, so hashing must not
   * reach them.
   */
  public Object visit(Block that, TreeSizeCounter out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(SingleChildBlock that, TreeSizeCounter out) {
    that.getChild().accept(this, out);
    return null;
  }

  /**
   * An ellipsis catch skips the exception variable and mixes only the catch block.
   */
  public Object visit(TryCatch that, TreeSizeCounter out) {
    if (!that.isEllipsis()) {
      mixHash(that.getExceptionVariable(), out);
    }
    mixHash(that.getCatchBlock(), out);
    return null;
  }

  public Object visit(ClassDecl that, TreeSizeCounter out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(CompilationUnit that, TreeSizeCounter out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(BinaryExpr that, TreeSizeCounter out) {
    return null;
  }

  public Object visit(Declaration that, TreeSizeCounter out) {
    return null;
  }

  public Object visit(Binding2 that, TreeSizeCounter out) {
    that.getContainer().accept(this, out);
    return null;
  }

  public Object visit(PointerType that, TreeSizeCounter out) {
    mixHash("*".hashCode(), out);
    that.getPointedType().accept(this, out);
    return null;
  }

  public Object visit(ResolvedType that, TreeSizeCounter out) {
    return null;
  }

  public Object visit(FieldAccessExpr that, TreeSizeCounter out) {
    mixHash(that.getReferencedName().hashCode(), out);
    return null;
  }

  public Object visit(FieldDecl that, TreeSizeCounter out) {
    throw new UnsupportedOperationException();
  }

  /**
   * A null raw name mixes the fixed "anoncall" hash, so every anonymous call agrees at this step.
   * Each alternate call is then visited in order.
   */
  public Object visit(FunctionCall that, TreeSizeCounter out) {
    if (that.getRawName() != null) {
      mixHash(that.getRawName().hashCode(), out);
    } else {
      mixHash("anoncall".hashCode(), out);
    }
    for (ValueHolderNode call : that.getAltCalls()) {
      call.accept(this, out);
    }
    return null;
  }

  /**
   * ValueHolderNode, FunCallExpr and NamedNode are all hashed through the FunctionCall overload.
   */
  public Object visit(ValueHolderNode that, TreeSizeCounter out) {
    return visit((FunctionCall) that, out);
  }

  public Object visit(FunCallExpr that, TreeSizeCounter out) {
    return visit((FunctionCall) that, out);
  }

  public Object visit(NamedNode that, TreeSizeCounter out) {
    return visit((FunctionCall) that, out);
  }

  public Object visit(FunDecl that, TreeSizeCounter out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(FunRefExpr that, TreeSizeCounter out) {
    mixHash(that.getReferencedName().hashCode(), out);
    return null;
  }

  public Object visit(LabelNode that, TreeSizeCounter out) {
    mixHash(that.getLabelName().hashCode(), out);
    return null;
  }

  /**
   * Mixes the "if" marker, then visits the node returned by initialize(). TripleNode reuses this
   * path.
   */
  public Object visit(PairNode that, TreeSizeCounter out) {
    mixHash("if".hashCode(), out);
    that.initialize().accept(this, out);
    return null;
  }

  public Object visit(TripleNode that, TreeSizeCounter out) {
    return visit((PairNode) that, out);
  }

  public Object visit(ArrayTypeNode that, TreeSizeCounter out) {
    that.getLeft().accept(this, out);
    that.getRight().accept(this, out);
    return null;
  }

  /**
   * Numeric literals mix intValue, so 3 and 3.7 both mix 3. Other literals mix the hash of their
   * text.
   */
  public Object visit(LiteralExpression that, TreeSizeCounter out) {
    Number n = that.toNumber();
    if (n != null) {
      mixHash(n.intValue(), out);
    } else {
      mixHash(that.toText().hashCode(), out);
    }
    return null;
  }

  public Object visit(Expression that, TreeSizeCounter out) {
    return null;
  }

  public Object visit(IndexedAccess that, TreeSizeCounter out) {
    that.getLeft().accept(this, out);
    that.getRight().accept(this, out);
    return null;
  }

  public Object visit(ProgramNode that, TreeSizeCounter out) {
    return null;
  }

  public Object visit(BlockExpression that, TreeSizeCounter out) {
    // The body is mixed first, then the node is hashed by name as a FieldAccessExpr.
    that.getReceiver().accept(this, out);
    return visit((FieldAccessExpr) that, out);
  }

  public Object visit(EmptyList that, TreeSizeCounter out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(UnaryNode that, TreeSizeCounter out) {
    return null;
  }

  /**
   * Only the "return" marker is mixed, and nothing below this node is visited. CastNode reuses
   * this path.
   */
  public Object visit(TerminalStatement that, TreeSizeCounter out) {
    mixHash("return".hashCode(), out);
    return null;
  }

  public Object visit(Statement that, TreeSizeCounter out) {
    return null;
  }

  public Object visit(MemberReference that, TreeSizeCounter out) {
    return visit((FieldAccessExpr) that, out);
  }

  /**
   * Mixes the "throw" marker, then the wrapped node.
   */
  public Object visit(WrapperNode that, TreeSizeCounter out) {
    mixHash("throw".hashCode(), out);
    that.getWrappedNode().accept(this, out);
    return null;
  }

  /**
   * Visits the target, then each argument through a direct TryCatch visit rather than accept, then
   * the tail when one is present.
   */
  public Object visit(CallNode that, TreeSizeCounter out) {
    mixHash(that.getCallTarget(), out);
    for (TryCatch tryCatch : that.getCallArguments()) {
      visit(tryCatch, out);
    }
    if (that.hasCallTail()) {
      mixHash(that.getCallTail(), out);
    }
    return null;
  }

  /**
   * Hashed by its string form alone.
   */
  public Object visit(CompositeNode that, TreeSizeCounter out) {
    mixHash(that.toString().hashCode(), out);
    return null;
  }

  public Object visit(UnaryExpression that, TreeSizeCounter out) {
    that.getOperand().accept(this, out);
    mixHash(that.getSymbol().ordinal(), out);
    return null;
  }

  public Object visit(CastNode that, TreeSizeCounter out) {
    return visit((TerminalStatement) that, out);
  }

  public Object visit(VarNode that, TreeSizeCounter out) {
    mixHash(that.getReferencedName().hashCode(), out);
    return null;
  }

  public Object visit(VariableDeclaration that, TreeSizeCounter out) {
    mixHash(that.getName().hashCode(), out);
    return null;
  }

  /**
   * Mixes the "while" marker, then visits the node returned by initialize().
   */
  public Object visit(Link that, TreeSizeCounter out) {
    mixHash("while".hashCode(), out);
    that.initialize().accept(this, out);
    return null;
  }
}
