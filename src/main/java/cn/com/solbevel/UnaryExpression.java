/*
 * Expression node for one unary operator applied to a single operand, held as its only child. Its
 * attribute data is an AssignmentData made in initFields and returned by both getData and getInfo.
 * computeType derives the result type from the operator, and copyUnary is the one copy path behind
 * copy, clone and copyNode, copying the operand as well.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class UnaryExpression extends UnaryNode  {
  private AssignmentData unaryData;

  public UnaryExpression() { }

  public void setUnaryData(AssignmentData unaryData) {
    this.unaryData = unaryData; }

  public UnaryExpression(LocationInfo li, Operator symbol) {
    super(li, symbol);
    // Only unary operators are accepted.
    assert symbol.isUnary(); }

  @Override
  protected void initFields() {
    unaryData = new AssignmentData(); }
  // -------------------------------------------------------------------------------------------------------------------

  @Override
  public AssignmentData getData() {
    return unaryData; }

  public UnaryExpression copyUnary() {
    // The copy takes this node as its location and the same operator; the operand is copied rather
    // than shared, and copyAttributesTo carries the remaining attributes over.
    final UnaryExpression result = new UnaryExpression(this, getSymbol());
    result.setOperand(getOperand().copy());
    copyAttributesTo(result);
    return result;
  }
  // -------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean isConstant() {
    // Always reports constant, whatever the operand is.
    return true;
  }
  // -------------------------------------------------------------------------------------------------------------------
  // ProgramNode

  @Override
  public int getChildCount() { return 1; }

  @Override
  public void addChild(ProgramNode kid) {
    // The operand can be set only once. A second addChild throws with the rejected child's text.
    if (getOperand() != null) {
      throw new IllegalArgumentException(kid.toString());
    }
    // kid must be a ResolvedType; any other node type throws ClassCastException.
    setOperand((ResolvedType) kid);
  }

  @Override
  public <P, R> R accept(NodeVisitor<P, R> v, P data) {
    return v.visit(this, data);
  }

  @Override
  @NotNull
  public TypeRef computeType(boolean withElements) {
    // A type cast overrides the computed type only in the form without elements.
    if (!withElements && hasTypeCast()) {
      // The cast's formula replaces the computed result; when elements are requested the operator
      // rules below apply even if a cast exists.
      return getTypeCast().getFormula();
    }
    switch (getSymbol()) {
    case BWCOMPLEMENT:
      // Complement keeps the operand's type, e.g. ~x with x an int gives int.
      return getOperand().computeType(withElements);
    case REF:
      {
        TypeRef exprTy = getOperand().computeType(withElements);
        // Array types are returned as they are instead of being wrapped in a pointer.
        if (exprTy instanceof ArrayTypeBase)
          return exprTy;
        // e.g. &x with x an int gives the pointer form of int; with x an array, the check above
        // returns the array type unchanged.
        return exprTy.toPointer();
      }
    case ARRAYLEN:
      // Array length is always int and logical not always boolean, whatever the operand's type.
      return TypeRef.INT;
    case NOT:
      return TypeRef.BOOLEAN;
    default:
      // Any other operator fails the assertion. With assertions off, the result is
      // TypeRef.UNKNOWN.
      assert false : getSymbol().name();
      return TypeRef.UNKNOWN;
    }
  }

  @Override
  public AstAttributes getInfo() {
    return getData(); }

  @Override
  public ResolvedType copy() {
    return copyUnary();
  }
  @Override
  public Object clone() {
    return copyUnary();
  }
  @Override
  public ProgramNode copyNode() {
    return copyUnary();
  }
}
