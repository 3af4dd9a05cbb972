package cn.com.solbevel;

/**
 * Folds a node tree into the running count held in Counter2. Each step computes count * PRIME + h,
 * so the order of visits changes the result. Visits that return null add nothing, and some node
 * kinds throw.
 */
class TreeHasher implements NodeVisitor<Counter2, Object> {
  private static final int PRIME = 29;

  private void mixHash(int h, Counter2 out) {
    // Worked example: a count of 2 and h of 5 gives 2 * 29 + 5 = 63. Because the old count is
    // multiplied first, mixing 5 then 7 differs from mixing 7 then 5.
    out.setCount(out.getCount() * PRIME + h);
  }

  private void mixHash(ProgramNode node, Counter2 out) {
    node.accept(this, out);
  }

  public Object visit(NestedNode that, Counter2 out) {
    that.getOwner().accept(this, out);
    return null;
  }

  public Object visit(BinaryNode that, Counter2 out) {
    return null;
  }

  public Object visit(Assignment that, Counter2 out) {
    that.getTarget().accept(this, out);
    // The "=" marker sits between target and value, so swapping the two sides changes the hash.
    mixHash("=".hashCode(), out);
    that.getValue().accept(this, out);
    return null;
  }

  public Object visit(OperatorExpression that, Counter2 out) {
    that.getOperand().accept(this, out);
    // Uses the enum ordinal, so reordering the operator constants changes every hash that contains
    // an operator.
    mixHash(that.getSymbol().ordinal(), out);
    that.getAlternate().accept(this, out);
    return null;
  }

  public Object visit(Block that, Counter2 out) {
    // Hashing a Block is unsupported, as for the other kinds that throw. Trees given to this
    // visitor must not contain them.
    throw new UnsupportedOperationException();
  }

  public Object visit(SingleChildBlock that, Counter2 out) {
    that.getChild().accept(this, out);
    return null;
  }

  public Object visit(TryCatch that, Counter2 out) {
    // An ellipsis catch adds no exception variable, so only its catch block is mixed in.
    if (!that.isEllipsis()) {
      mixHash(that.getExceptionVariable(), out);
    }
    mixHash(that.getCatchBlock(), out);
    return null;
  }

  public Object visit(ClassDecl that, Counter2 out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(CompilationUnit that, Counter2 out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(BinaryExpr that, Counter2 out) {
    return null;
  }

  public Object visit(Declaration that, Counter2 out) {
    return null;
  }

  public Object visit(Binding2 that, Counter2 out) {
    that.getContainer().accept(this, out);
    return null;
  }

  public Object visit(PointerType that, Counter2 out) {
    mixHash("*".hashCode(), out);
    that.getPointedType().accept(this, out);
    return null;
  }

  public Object visit(ResolvedType that, Counter2 out) {
    return null;
  }

  public Object visit(FieldAccess2 that, Counter2 out) {
    mixHash(that.getName3().hashCode(), out);
    return null;
  }

  public Object visit(FieldDecl that, Counter2 out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(FunctionCall that, Counter2 out) {
    // Calls with no raw name all mix the same fixed marker, so they hash alike apart from their
    // alternate calls.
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

  public Object visit(ValueHolderNode that, Counter2 out) {
    return visit((FunctionCall) that, out);
  }

  public Object visit(FunCallExpr that, Counter2 out) {
    return visit((FunctionCall) that, out);
  }

  public Object visit(NamedNode that, Counter2 out) {
    return visit((FunctionCall) that, out);
  }

  public Object visit(FunDecl that, Counter2 out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(FunRefExpr that, Counter2 out) {
    mixHash(that.getName3().hashCode(), out);
    return null;
  }

  public Object visit(LabelNode that, Counter2 out) {
    mixHash(that.getLabelName().hashCode(), out);
    return null;
  }

  public Object visit(PairNode that, Counter2 out) {
    mixHash("if".hashCode(), out);
    // Mixes an "if" marker plus only the node returned by initialize(). TripleNode reuses this
    // path.
    that.initialize().accept(this, out);
    return null;
  }

  public Object visit(TripleNode that, Counter2 out) {
    return visit((PairNode) that, out);
  }

  public Object visit(ArrayTypeNode that, Counter2 out) {
    that.getLeft().accept(this, out);
    that.getRight().accept(this, out);
    return null;
  }

  public Object visit(Literal2 that, Counter2 out) {
    // Numbers mix by intValue, so the fraction is dropped: 1.5 and 1.9 both mix as 1.
    Number n = that.toNumber();
    if (n != null) {
      mixHash(n.intValue(), out);
    } else {
      mixHash(that.toText().hashCode(), out);
    }
    return null;
  }

  public Object visit(Expression that, Counter2 out) {
    return null;
  }

  public Object visit(IndexedAccess that, Counter2 out) {
    that.getLeft().accept(this, out);
    that.getRight().accept(this, out);
    return null;
  }

  public Object visit(ProgramNode that, Counter2 out) {
    return null;
  }

  public Object visit(BlockExpression that, Counter2 out) {
    // The body is mixed first, then the node is hashed by name as a FieldAccess2.
    that.getParent3().accept(this, out);
    return visit((FieldAccess2) that, out);
  }

  public Object visit(EmptyList that, Counter2 out) {
    throw new UnsupportedOperationException();
  }

  public Object visit(UnaryNode that, Counter2 out) {
    return null;
  }

  public Object visit(TerminalStatement that, Counter2 out) {
    mixHash("return".hashCode(), out);
    return null;
  }

  public Object visit(Statement that, Counter2 out) {
    return null;
  }

  public Object visit(MemberReference that, Counter2 out) {
    return visit((FieldAccess2) that, out);
  }

  public Object visit(WrapperNode that, Counter2 out) {
    mixHash("throw".hashCode(), out);
    that.getWrappedNode().accept(this, out);
    return null;
  }

  public Object visit(CallNode that, Counter2 out) {
    // Order is target, then each argument as a TryCatch, then the tail, which is mixed only when
    // present.
    mixHash(that.getCallTarget(), out);
    for (TryCatch tryCatch : that.getCallArguments()) {
      visit(tryCatch, out);
    }
    if (that.hasCallTail()) {
      mixHash(that.getCallTail(), out);
    }
    return null;
  }

  public Object visit(CompositeNode that, Counter2 out) {
    // Depends on the node's toString text, so any change to its rendering changes the hash.
    mixHash(that.toString().hashCode(), out);
    return null;
  }

  public Object visit(UnaryNode2 that, Counter2 out) {
    that.getOperand().accept(this, out);
    mixHash(that.getSymbol().ordinal(), out);
    return null;
  }

  public Object visit(CastNode that, Counter2 out) {
    // Hashed as a TerminalStatement, so it mixes the same "return" marker.
    return visit((TerminalStatement) that, out);
  }

  public Object visit(VarNode that, Counter2 out) {
    mixHash(that.getName3().hashCode(), out);
    return null;
  }

  public Object visit(Element2 that, Counter2 out) {
    mixHash(that.getName7().hashCode(), out);
    return null;
  }

  public Object visit(Link that, Counter2 out) {
    mixHash("while".hashCode(), out);
    that.initialize().accept(this, out);
    return null;
  }
}
