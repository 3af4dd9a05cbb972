/*
 * A syntax-tree node for a declared member whose child 0 is its type and whose optional child 1 is
 * its default target. The child setters keep that shape: appendChild sends TypeNodes to the type
 * slot and AnnotatedNodes to the target, and getType and setTarget insert an ANYTYPE placeholder
 * when no type exists. Names are stored as interned strings. Modifiers live in a ModifierSet that
 * each change swaps for a new one. Cloning builds a copy through the copy constructor, then
 * copyFieldsTo fills in the names and modifiers.
 */
package cn.com.solbevel;

/**
 * Child 0 is the type, and child 1, when present, is the default target.
 */
public class ParameterDeclaration
extends MemberNode {
  private String name = null;
  private String originalName = null;
  private String displayName = null;
  /**
   * Starts as ModifierSet.EMPTY; only setModifierSet can store null here.
   */
  private ModifierSet modifiers = ModifierSet.EMPTY;

  public ParameterDeclaration(int paramInt) {
    this();
  }

  public ParameterDeclaration() {
  }

  public ParameterDeclaration(LocationInfo info) {
    super(info);
  }

  protected ParameterDeclaration(ParameterDeclaration other) {
    super(other);
  }

  public TypeModel evaluate(ClassPool sym) {
    // Resolves through getType, so evaluating a node with no children first adds the ANYTYPE
    // placeholder.
    return TypeFactory.toType(sym, this.getType());
  }

  /**
   * Replaces child 0 when one exists; otherwise adds the type as the first child.
   */
  public void setType(TypeNode tRef) {
    // An empty node and a null child 0 both take the append path.
    if (this.countChildren() <= 0 || this.getChild(0) == null) {
      this.addType(tRef);
    } else {
      this.replaceChild(this.getChild(0), tRef);
    }
  }

  /**
   * This getter may change the tree: with no children it adds an ANYTYPE placeholder.
   */
  public TypeNode getType() {
    if (this.firstChild == null) {
      this.addType(new TypeNode("ANYTYPE"));
    }
    // The cast holds while children go in through addType, appendChild or setTarget, since each of
    // these puts a TypeNode first.
    return (TypeNode)this.firstChild;
  }

  /**
   * The original name, when set, takes precedence over name.
   */
  public String getQualifiedName() {
    return this.originalName != null ? this.originalName : this.name;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Interned, so name must not be null.
   */
  @Override
  public void setMemberName(String name) {
    this.name = name.intern();
  }

  public void setDisplayName(String name) {
    // Also interned, so a null display name fails here just as in setMemberName.
    this.displayName = name.intern();
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public void setOriginalName(String name) {
    this.originalName = name.intern();
  }

  public String getOriginalName() {
    return this.originalName;
  }

  @Override
  public String getMemberName() {
    return this.name;
  }

  /**
   * TypeNode is tested first, so a node that is both goes in as a type.
   */
  @Override
  public void appendChild(SyntaxNode a) {
    if (a instanceof TypeNode) {
      this.addType((TypeNode)a);
    } else if (a instanceof AnnotatedNode) {
      this.setTarget((AnnotatedNode)a);
    } else {
      // Anything else is rejected, so this path only ever adds type and target children.
      throw new RuntimeException("Invalid child node" + a.getClass().getName());
    }
  }

  /**
   * With exactly two children the second is replaced. With one child, or more than two, the target
   * is appended.
   */
  public void setTarget(AnnotatedNode target) {
    // An empty node first gets the ANYTYPE type, so the target lands at index 1, where
    // getDefaultTarget looks for it.
    if (this.firstChild == null) {
      this.addType(new TypeNode("ANYTYPE"));
      super.appendChild(target);
    } else if (this.countChildren() == 2) {
      this.replaceChild(this.getChild(1), target);
    } else {
      super.appendChild(target);
    }
  }

  /**
   * Reports a target only when there are exactly two children.
   */
  public AnnotatedNode getDefaultTarget() {
    // Example: children [type, target] yield the target, while [type] or [type, target, target]
    // yield null.
    if (this.countChildren() == 2 && this.getChild(1) instanceof AnnotatedNode) {
      return (AnnotatedNode)this.getChild(1);
    }
    return null;
  }

  public void addType(TypeNode type) {
    super.appendChild(type);
  }

  protected void addChildNode(SyntaxNode a) {
    super.appendChild(a);
  }

  /**
   * False only for a type inside an enclosing member that lacks STATIC.
   */
  public boolean isAccessible() {
    if (this.getEnclosingMember() != null && !this.containsModifiers(Modifier.STATIC)) {
      return false;
    }
    return true;
  }

  @Override
  protected SyntaxNode cloneNode(SyntaxNode a) {
    // The copy constructor carries over the base state and copyFieldsTo adds names and modifiers;
    // children are not copied here.
    ParameterDeclaration copy = new ParameterDeclaration(this);
    this.copyFieldsTo(a, copy);
    return copy;
  }

  /**
   * Copies the names and modifiers before the base fields, and the ModifierSet object is shared.
   */
  @Override
  protected void copyFieldsTo(SyntaxNode to, SyntaxNode from) {
    ((ParameterDeclaration)from).name = this.name;
    ((ParameterDeclaration)from).originalName = this.originalName;
    ((ParameterDeclaration)from).displayName = this.displayName;
    ((ParameterDeclaration)from).modifiers = this.modifiers;
    super.copyFieldsTo(to, from);
  }

  @Override
  protected void cloneChildren(SyntaxNode a) {
    cloneAllChildren(a);
  }

  @Override
  public Object accept(SyntaxNodeVisitor visitor, Object a) {
    return visitor.visit(this, a);
  }

  @Override
  public String toString() {
    // Example: a node named count prints as the base string followed by (count), and an unnamed
    // one shows (null).
    return super.toString() + "(" + this.name + ")";
  }

  /**
   * The set is replaced with the result of with or without, not changed in place.
   */
  @Override
  public void addModifiers(Modifier ... modifiers) {
    this.modifiers = this.modifiers.with(modifiers);
  }

  public void setModifierSet(ModifierSet mod) {
    this.modifiers = mod;
  }

  @Override
  public void removeModifiers(Modifier ... modifiers) {
    this.modifiers = this.modifiers.without(modifiers);
  }

  @Override
  public boolean containsModifiers(Modifier ... modifiers) {
    return this.modifiers.hasAll(modifiers);
  }

  @Override
  public ModifierSet getHandler() {
    return this.modifiers;
  }

  /**
   * True only when the parent node is a MethodDeclaration.
   */
  public boolean isVariable() {
    return this.getDirectParent() instanceof MethodDeclaration;
  }

  public SyntaxNode asRoot() {
    return this;
  }

  public SourceLocation getScope() {
    return this.getSourceInfo();
  }
}
