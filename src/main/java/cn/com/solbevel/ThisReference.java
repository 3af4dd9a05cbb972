/*
 * Expression node for a named reference, tested for the names this~ and outer~this, that binds
 * lazily to a ParameterDeclaration: resolve looks the name up through TypeFactory and caches the
 * result, and resolveSymbol turns that binding into a type. It accepts no children.
 */
package cn.com.solbevel;

public class ThisReference
extends CompositeExpression {
  private String name = null;
  /**
   * transient, so it is not serialized and is looked up again after deserialization.
   */
  private transient ParameterDeclaration resolved = null;

  /**
   * The int argument is ignored.
   */
  public ThisReference(int paramInt) {
    this();
  }

  public ThisReference() {
  }

  public ThisReference(LocationInfo info) {
    super(info);
  }

  protected ThisReference(ThisReference other) {
    super(other);
  }

  public ThisReference(ParameterDeclaration cls) {
    super(cls.getSourceInfo());
    this.name = cls.getName();
    this.resolved = cls;
  }

  public ThisReference(String name, SourceLocation loc) {
    this(loc);
    this.name = name;
  }

  public ThisReference(ParameterDeclaration cls, SourceLocation loc) {
    this(loc);
    this.name = cls.getName();
    this.resolved = cls;
  }

  @Override
  public String getSymbolName() {
    return this.name;
  }

  public void setName(String name) {
    // Only setName interns; the constructors store the name as given.
    this.name = name.intern();
  }

  public boolean isThis() {
    return this.name.equals("this~");
  }

  public boolean isOuterThis() {
    return this.name.equals("outer~this");
  }

  @Override
  public void appendChild(SyntaxNode a) {
    throw new RuntimeException("Invalid child node" + a.getClass().getName());
  }

  public boolean hasResolved() {
    if (this.resolved != null) {
      return true;
    }
    return false;
  }

  /**
   * A found binding is cached. If it is not a ParameterDeclaration, null is returned and nothing is
   * cached, so a later call tries again.
   */
  public ParameterDeclaration resolve(ClassPool sym) {
    if (this.resolved == null) {
      try {
        this.resolved = (ParameterDeclaration) TypeFactory.resolveBinding(this.name, this, sym);
      }
      catch (ClassCastException e) {
        return null;
      }
    }
    return this.resolved;
  }

  public void setResolved(ParameterDeclaration cls) {
    this.resolved = cls;
    // setName interns the declaration's name, keeping name in step with the new binding.
    this.setName(cls.getName());
  }

  @Override
  protected SyntaxNode cloneNode(SyntaxNode a) {
    ThisReference copy = new ThisReference(this);
    // Only the name is copied; the clone's resolved stays null and is looked up on its first
    // resolve call.
    copy.name = this.name;
    copyFieldsTo(a, copy);
    return copy;
  }

  @Override
  protected void cloneChildren(SyntaxNode a) {
    cloneAllChildren(a);
  }

  @Override
  public String toString() {
    return super.toString() + "(" + this.name + ")";
  }

  @Override
  public Object accept(SyntaxNodeVisitor visitor, Object a) {
    return visitor.visit(this, a);
  }

  @Override
  public TypeNode resolveSymbol(ClassPool st) {
    // A type found by the superclass wins; otherwise the binding's type is used.
    TypeNode res = super.resolveSymbol(st);
    if (res != null) {
      return res;
    }
    if (this.resolve(st) == null) {
      return TypeNode.UNKNOWN_TYPE;
    }
    res = this.resolved.getType();
    // A type still holding a symbol node is reported as unknown.
    if (res.hasSymbolNode()) {
      return TypeNode.UNKNOWN_TYPE;
    }
    // Returns a clone rather than the declaration's own type object.
    return (TypeNode)res.clone();
  }
}
