/*
 * Refers to a VariableDeclaration, keeping both its name (the label) and the declaration itself
 * (the label target) in a LabelledData that initFields creates. getVarDecl throws until a
 * declaration is set, so type computation, symbol lookup and getNamePair need a resolved
 * reference. computeType and inferDeclType refine a ListFormula or AnyType declared type, first
 * from the value of the reaching assignment found through SSA, then from the type cast. The node
 * is a leaf with no children.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expression that refers to a variable declaration.
 */
public class VarNode extends Expression implements Named {

  private LabelledData varData;
  //--------------------------------------------------------------------------------------------------------------------

  public VarNode() { }

  public void setVarData(LabelledData varData) {
    this.varData = varData; }

  public VarNode(LocationInfo li) {
    super(li);
  }

  public VarNode(VariableDeclaration decl) {
    // The declaration also goes to the Expression constructor; the name and the target are then
    // set, each followed by notifyChanged.
    super(decl);
    setVarName(decl.getName());
    setVarDecl(decl);
  }

  public VarNode(VariableDeclaration decl, LocationInfo si) {
    this(si);
    setVarName(decl.getName());
    setVarDecl(decl);
  }
  //--------------------------------------------------------------------------------------------------------------------

  @Override protected void initFields() {
    varData = new LabelledData(); }

  //--------------------------------------------------------------------------------------------------------------------

  public LabelledData initialize() {
    return varData;
  }

  public VarNode copyVarNode() {
    final VarNode result = new VarNode(this);
    // The copy points to the same declaration object; getVarDecl throws here when this reference
    // is unresolved, so only resolved nodes can be copied.
    result.initialize().setLabel(getVarName());         result.initialize().setLabelTarget(getVarDecl());
    copyAttributesTo(result);
    return result;
  }

  @Override
  protected Expression resolveOnce() {
    // A variable access needs no further resolution, so it resolves to itself.
    return this;
  }

  @Override
  protected String accessText() {
    return getVarName();
  }

  @Marker2 public String getVarName() {
    return varData.getLabel();
  }

  /**
   * A variable has no children: its name is its own.
   */
  @Override
  public String getReferencedName() {
    return getVarName();
  }

  public void setVarName(String name) {
    varData.setLabel(name);      notifyChanged();
  }

  public boolean isThisRef() {
    // Matches either of two reserved spellings of the receiver name.
    return getVarName().equals("this~") || getVarName().equals("__this");
  }

  public boolean isOuterThis() {
    return getVarName().equals("outer~this");
  }
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Returns the referenced declaration; throws if this access has not been resolved.
   */
  @NotNull @Marker2
  public VariableDeclaration getVarDecl() {
    // Unresolved accesses are reported at once instead of returning null, since every caller here
    // dereferences the result.
    if (varData.getLabelTarget() == null) {
      throw new IllegalStateException("Unresolved VarAccess: NST transformers must resolve all var accesses prior to " +
              "adding the nodes into the containing FunDecl.");
    }
    return varData.getLabelTarget();
  }

  public boolean isResolved() {
    if (varData.getLabelTarget() != null)
      return true;
    return false;
  }

  public void setVarDecl(VariableDeclaration decl) {
    varData.setLabelTarget(decl); notifyChanged();
  }

  // -------------------------------------------------------------------------------------------------------------------

  @Override
  @Nullable protected Pair<Language,ElementPath> getNamePair() {
    // Only a static or global canonical declaration gets a pair, made of the declaration's symbol
    // node and an empty path; any other declaration gives null.
    final VariableDeclaration tmpDecl = CanonicalResolver.findCanonicalDecl(getVarDecl());
    if (!tmpDecl.isStaticOrGlobal())
      return null;
    Language declOwner = tmpDecl.getSymbolNode();
    return Pair.of(declOwner, ElementPath.EMPTY);
  }

  @Override
  @NotNull
  public TypeRef computeType(boolean withElements) {
    // Without elements an explicit cast wins outright, before the declaration is read.
    if (!withElements && hasTypeCast()) {
      return getTypeCast().getFormula();
    }
    TypeRef t = getVarDecl().getType();
    // Only a ListFormula or AnyType declared type is refined, and only when isNamedVar holds; the
    // assigned value is tried first, and the cast is used if the result is still one of those two
    // types.
    if ((t instanceof ListFormula || t instanceof AnyType) && isNamedVar()) {
      final ResolvedType source = findAssignedValue();
      if (source != null) {
        t = source.computeType(withElements);
      }
      if ((t instanceof ListFormula || t instanceof AnyType) && hasTypeCast()) {
        t = getTypeCast().getFormula();
      }
    }
    return t;
  }

  /** Infers the declaration's type from the assigned value or the type cast and stores it on the declaration. */
  public void inferDeclType() {
    // Same refinement as computeType but always with elements and without the early cast shortcut;
    // the result is written back to the declaration, and a concrete declared type leaves the
    // declaration unchanged.
    final VariableDeclaration decl = getVarDecl();
    TypeRef t = decl.getType();
    if ((t instanceof ListFormula || t instanceof AnyType) && isNamedVar()) {
      final ResolvedType source = findAssignedValue();
      if (source != null) {
        t = source.computeType(true);
      }
      if ((t instanceof ListFormula || t instanceof AnyType) && hasTypeCast()) {
        t = getTypeCast().getFormula();
      }
      if (decl != null) decl.setType(t);
    }
  }

  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Returns the value assigned to this variable by the reaching assignment.
   * Returns {@code null} if no such assignment can be found
   */
  @Nullable
  @Marker2
  public ResolvedType findAssignedValue() {
    // The SSA version of this read leads to a defining VarNode whose enclosing statement must be
    // an Assignment; its value is returned only if the target is a variable whose declaration is
    // this one, compared by identity.
    final SsaVariable var = SsaFlowUtil.resolveExprVersion(this);
    if (var == null)          return null;
    final VarNode readExpr = var.getExpr();
    if (readExpr == null)          return null;
    final Statement stmt = readExpr.getEnclosingStatement();
    if (!(stmt instanceof Assignment))
      return null;
    final Assignment assign = (Assignment) stmt;
    final Expression target = assign.getTarget();
    if (target.isVariable() && target.asVariable().getVarDecl() == getVarDecl()) {
      return assign.getValue();
    } else {
      return null;
    }
  }

  @Marker2
  public boolean isNamedVar() {
    // The result is exactly what ExpressionNames.isTempName says about the name.
    return ExpressionNames.isTempName(getVarName());
  }
  //--------------------------------------------------------------------------------------------------------------------
  // Object

  @Override
  public String toString() {
    return super.toString() + "(" + getVarName() + ")";
  }
  //--------------------------------------------------------------------------------------------------------------------

  @Override
  public String getSymbolName() {
    // asVariable on this node yields the node itself as a variable access.
    return ExpressionNames.getSymbolName(asVariable().getVarDecl());
  }

  @Override
  public Language getTypeNode() {
    return getVarDecl().getSymbolNode();
  }
  //--------------------------------------------------------------------------------------------------------------------
  // ProgramNode

  @Override
  public ProgramNode getChild(int i) {
    // A variable access is a leaf: every index is out of range and replaceChild is unsupported.
    throw new IndexOutOfBoundsException("" + i);
  }

  @Override
  public final int getChildCount() {
    return 0;
  }

  @Override
  public int indexOfChild(ProgramNode child) {
    return -1;
  }

  @Override
  public void replaceChild(ProgramNode curr, ProgramNode next) {
    throw new UnsupportedOperationException();
  }

  @Override
  public <P, R> R accept(NodeVisitor<P, R> v, P data) {
    return v.visit(this, data);
  }

  @Override
  public AstAttributes getInfo() {
    return initialize(); }

  @Override
  public Expression copyExpr() {
    // Every copy variant goes through copyVarNode, so all of them share the same resolution
    // requirement.
    return copyVarNode();
  }
  @Override
  public ResolvedType copy() {
    return copyVarNode();
  }
  @Override
  public Object clone() {
    return copyVarNode();
  }
  @Override
  public ProgramNode copyNode() {
    return copyVarNode();
  }


}
