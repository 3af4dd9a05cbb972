/*
 * Placeholder expression for a name not yet bound: addItem or addReference records the real
 * VariableReference or ThisReference, copies over properties, swaps it into the parent in its
 * place and binds it, after which resolveSymbol and toString defer to that node. It takes no
 * children.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.Map;

public class UnresolvedLocation
extends CompositeExpression {
  private String name = null;
  /**
   * Null until addItem or addReference runs; isResolved tests only this field.
   */
  CompositeExpression resolved;

  /**
   * The int argument is ignored.
   */
  public UnresolvedLocation(int paramInt) {
    this();
  }

  public UnresolvedLocation() {
    super((LocationInfo)null);
  }

  protected UnresolvedLocation(UnresolvedLocation other) {
    super(other);
  }

  public UnresolvedLocation(String name, LocationInfo info) {
    super(info);
    setName(name);
  }

  public UnresolvedLocation(String name) {
    this(name, null);
  }

  @Override
  public String getSymbolName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void appendChild(SyntaxNode a) {
    throw new RuntimeException("Invalid child node" + a.getClass().getName());
  }

  @Override
  protected SyntaxNode cloneNode(SyntaxNode a) {
    UnresolvedLocation loc = new UnresolvedLocation(this);
    loc.name = this.name;
    // The clone shares the same resolved node instead of copying it.
    loc.resolved = this.resolved;
    copyFieldsTo(a, loc);
    return loc;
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
    StringBuilder sb = new StringBuilder(super.toString());
    sb.append("[UnresolvedLocation: ");
    sb.append(this.name);
    sb.append("]: ");
    sb.append(isResolved());
    sb.append("; resolution: ");
    sb.append(this.resolved);
    return sb.toString();
  }

  @Override
  public void addItem(VariableReference a) {
    this.resolved = a;
    // Properties are copied before the swap, so the replacement gains any this placeholder held
    // that it lacked.
    copyAttributes(a);
    // Without a parent there is nothing to swap, but the node is still recorded and bound.
    if (getDirectParent() != null) {
      this.getDirectParent().replaceChild(this, a);
    }
    // Binding runs only when a symbol table is available; otherwise the node is left unbound.
    if (getSymbolTable() != null) {
      a.resolveBinding(getSymbolTable());
    }
  }

  @Override
  public void addReference(ThisReference a) {
    this.resolved = a;
    copyAttributes(a);
    if (this.getDirectParent() != null) {
      this.getDirectParent().replaceChild(this, a);
    }
    if (this.getSymbolTable() != null) {
      a.resolve(this.getSymbolTable());
    }
  }

  // 将本节点中目标节点尚未设置的属性复制过去
  private void copyAttributes(SyntaxNode n) {
    Map<PropertyKey, Object> h = this.getProperties();
    if (h == null) {
      return;
    }
    Iterator<PropertyKey> it = h.keySet().iterator();
    while (it.hasNext()) {
      PropertyKey key = it.next();
      // Existing values on the target win; e.g. if both hold key K, the target keeps its own K.
      if (n.getProperty(key) != null) continue;
      n.setProperty(key, h.get(key));
    }
  }

  public CompositeExpression getResolved() {
    return this.resolved;
  }

  public boolean isResolved() {
    if (this.resolved != null) {
      return true;
    }
    return false;
  }

  @Override
  public TypeNode resolveSymbol(ClassPool st) {
    TypeNode res = super.resolveSymbol(st);
    if (res != null) {
      return res;
    }
    // After resolution the type is the resolved node's; otherwise it is unknown when the
    // superclass found none.
    if (this.resolved != null) {
      return this.resolved.resolveSymbol(st);
    }
    return TypeNode.UNKNOWN_TYPE;
  }
}
