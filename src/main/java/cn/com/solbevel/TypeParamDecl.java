/*
 * Declares one type parameter: its name and optional bound live in a NamedTypeRef created by
 * initFields and reached through initialize and getInfo. The bound, when present, is the node's
 * only child, so child lookup, indexing and replacement all work against it and keep its parent
 * link in step. resolveType turns the bound into a class definition, falling back to the scope's
 * root object type, and copyNamed builds the copies that copyNode and clone return.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Named type declaration with an optional bound type node. */
public class TypeParamDecl extends ProgramNode {
  //--------------------------------------------------------------------------------------------------------------------
  private NamedTypeRef nameData;
  //--------------------------------------------------------------------------------------------------------------------
  public TypeParamDecl() {  }

  /**
   * Replaces the whole record, bound included, without changing the parent link of the old or the
   * new bound.
   */
  public void setNameData(NamedTypeRef nameData) {
    this.nameData = nameData; }

  public TypeParamDecl(LocationInfo location, @NotNull String name, @Nullable CompositeNode target) {
    super(location);
    // nameData is written right after super(location), so initFields must already have created it.
    nameData.setTypeName(name);
    if (target != null) {
      nameData.setTypeBound(target);
      // The bound's parent is set to this node, so walks that start at the bound reach the
      // declaration.
      target.attachToParent(this);
    }
  }

  @Override
  protected void initFields() {
    // The field declaration has no initializer, so a value set here while the superclass
    // constructor runs is not overwritten afterward.
    nameData = new NamedTypeRef(); }
  // -------------------------------------------------------------------------------------------------------------------

  public NamedTypeRef initialize() {
    // Returns the live record, not a copy; changes made through it show in getDeclaredName and
    // getTarget.
    return nameData;
  }
  // -------------------------------------------------------------------------------------------------------------------
  @NotNull
  public String getDeclaredName() {
    return nameData.getTypeName();
  }

  @Nullable
  public CompositeNode getTarget() {
    return nameData.getTypeBound(); }

  /** Returns the class definition of the bound, or the scope's default type if there is none. */
  public TypeMeta resolveType() {
    // With no bound, the scope's default type is used.
    if (nameData.getTypeBound() == null) {
      return getSymbolScope().getRootObjectType();
    } else {
      // The bound is resolved without elements. Only a ClassType yields its own definition.
      final TypeRef ref = nameData.getTypeBound().resolveFormula(false);
      // resolveFormula(false) asks for the type without elements; e.g. a bound naming a class
      // gives a ClassType whose definition is returned, while any other TypeRef kind takes the
      // fallback below.
      if (ref instanceof ClassType) {
        return ((ClassType) ref).getDefinition();
      }
      // A non-class bound is logged and falls back to the scope's default type.
      ProjectLogger.fine(20703, getLocation().toString());
      return getSymbolScope().getRootObjectType();
    }
  }
  // -------------------------------------------------------------------------------------------------------------------

  /**
   * Copies this node together with a copy of its bound.
   */
  public TypeParamDecl copyNamed() {
    // The bound is deep-copied, so the copy never shares a type node with this one.
    return new TypeParamDecl(this, getDeclaredName(), (getTarget() != null) ? getTarget().copy() : null);
  }

  //--------------------------------------------------------------------------------------------------------------------
  // ProgramNode

  @Override
  public String toString() {
    return getDeclaredName();
  }

  @Override
  public int getChildCount() {
    // The bound is the only possible child.
    return (getTarget() != null) ? 1 : 0;
  }

  @Override
  public ProgramNode getChild(int i) {
    // Index 0 with a bound is the only valid call; any other index, or 0 without a bound, throws
    // IndexOutOfBoundsException with the index as message.
    if (i == 0 && getTarget() != null)
      return getTarget();
    throw new IndexOutOfBoundsException("" + i);
  }

  @Override
  public int indexOfChild(ProgramNode child) {
    // Identity comparison: an equal but distinct node gives -1.
    return (getTarget() != null && (child == getTarget())) ? 0 : -1;
  }

  @Override
  public void replaceChild(ProgramNode curr, ProgramNode next) {
    // Does nothing when curr is not the bound. next must be a CompositeNode.
    if (getTarget() != null && (curr == getTarget())) {
      // The cast throws ClassCastException when next is not a CompositeNode, before any parent
      // link has changed.
      nameData.setTypeBound((CompositeNode) next);
      // The old bound is detached before the new one is attached, so only next points back at this
      // node afterward.
      curr.attachToParent(null);
      next.attachToParent(this);
    }
  }

  @Override
  public <P, R> R accept(NodeVisitor<P, R> v, P data) {
    return v.visit(this, data);
  }

  @Override
  public AstAttributes getInfo() {
    return initialize(); }
  @Override
  public ProgramNode copyNode() {
    return copyNamed();  }
  /**
   * clone and copyNode both return copyNamed, so every copy path copies the bound too.
   */
  @Override
  public Object clone() {
    return copyNamed();  }

}
