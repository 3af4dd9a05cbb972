/*
 * Base type for expression nodes. It offers type tests and casts to common subclasses, name-pair
 * conversion, repeated resolution and receiver-type collection. Subclasses supply resolveOnce,
 * getNamePair, accessText and copyExpr, and resolveAll, toPair, toString and the copy methods are
 * built on them. collectItems first tries the values reaching this expression's SSA version, then
 * falls back to the definition set. It returns a list only when every candidate gave a known type.
 */
package cn.com.solbevel;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

/**
 * 表达式节点。
 */
// @formatter:off
public abstract class Expression extends ResolvedType implements NamedTyped {
  public Expression() { super(); }

  protected Expression(LocationInfo s) { super(s); }

  /**
   * @return 本对象作为变量节点；不是变量节点时为null
   * @see VarNode
   */
  @Marker2
  public VarNode asVariable() {
    if (!(this instanceof VarNode)) return null;
    return (VarNode) this;
  }

  /**
   * Unlike asVariable, these casts throw ClassCastException on the wrong node kind, so check the
   * matching isX method first.
   */
  public FieldAccessExpr asFieldAccess() { return (FieldAccessExpr) this; }

  public BinaryNode asBinary() { return (BinaryNode) this; }

  public IndexedAccess asIndexedAccess() { return (IndexedAccess) this; }

  public PointerType asPointer() { return (PointerType) this; }

  @Marker2
  public boolean isVariable() { return this instanceof VarNode; }

  public boolean isFieldAccess() { return this instanceof FieldAccessExpr; }

  public boolean isBinary() { return this instanceof BinaryNode; }

  public boolean isIndexedAccess() { return this instanceof IndexedAccess; }

  /** No expression node marks itself as a plain copy; copies are told by their parent. */
  public boolean isCopy() { return false; }

  public boolean isPointer() { return this instanceof PointerType; }

  public abstract Expression copyExpr();

  /**
   * 转换为名字对节点。
   * @return 相应的名字对节点，或{@code null}
   */
  @Nullable
  public final PathNode toPair() {
    // Three outcomes: a class descriptor gives StoragePathNode, no left part gives a receiver node in
    // this expression's language, and anything else gives ExprNode.
    Pair<Language, ElementPath> nm = getNamePair();
    if (nm == null) return null;
    if (nm.getLeft() instanceof ClassDescriptor)
      return new StoragePathNode((ClassDescriptor)nm.getLeft(), nm.getRight());
    if (nm.getLeft() == null)
      return new NamedReceiverNode(nm.getRight(), getSymbolScope());
    return new ExprNode(nm.getLeft(), nm.getRight());
  }

  /**
   * 将表达式全部解出，直到不再变化。
   * @return fully resolved expression
   */
  public final Expression resolveAll() {
    Expression n = resolveOnce();
    // Stops when resolveOnce returns this very object; reference identity is compared, not
    // equality.
    if (n == this) return n;
    return n.resolveAll();
  }

  /**
   * 本层解出。<br/>
   * @return 化简、替换的值，或对象本身
   */
  protected abstract Expression resolveOnce();

  /**
   * @return 名字对，或{@code null}
   */
  @Nullable
  protected abstract Pair<Language, ElementPath> getNamePair();

  /**
   * @return 此表达式的简单文字表示
   */
  protected abstract String accessText();

  /**
   * 转换为SSA变量。
   * @return 相应的SSA变量对象，或null
   */
  public SsaVariable toSubject() {
    return SsaFlowUtil.resolveRefVersion(this);
  }

  @Override
  public String toString() {
    return super.toString() + "[" + accessText() + "]";
  }

  @Override
  public String getReferencedName() {
    if (getChild(0) instanceof NamedTyped)
      return ((NamedTyped)getChild(0)).getReferencedName();
    return null;
  }

  public boolean isTargetOf(Assignment stmt) {
    if (this == stmt.getTarget())
      return true;
    return false;
  }

  public List<ReceiverType> collectItems() {
    // 先按SSA版本的定义值求类型；不完整时再使用定义集合
    List<ReceiverType> rs = new LinkedList<>();
    SsaVariable sub = SsaFlowUtil.resolveRefVersion(this);
    int expectedCount = 0;
    // With no SSA version the sources are null, so expectedCount stays 0 and this pass counts as
    // unresolved.
    List<ResolvedType> srcs = sub == null ? null : SsaFlowUtil.collectValues(sub);
    if (srcs != null) {
      expectedCount = srcs.size();
      for (ResolvedType src : srcs) {
        // The first source that is not a NestedNode, or whose owner type is unknown, ends the loop
        // and leaves rs shorter than expectedCount.
        if (!(src instanceof NestedNode))
          break;
        NestedNode nested = (NestedNode)src;
        CompositeNode owner = nested.getOwner();
        TypeMeta type = NameTable.getPrimaryContext().lookupType(owner.getTypeName(), nested.getSymbolScope());
        if (type instanceof UnknownTypeMeta)
          break;
        rs.add(new ReceiverType(type));
      }
    }
    // Example: three sources that all give known types make rs.size() 3 equal to expectedCount 3;
    // two out of three leaves it unresolved.
    boolean resolved = expectedCount > 0 && rs.size() == expectedCount;
    // The fallback runs only when SplitEdgeCutter is not active for the enclosing module;
    // otherwise an unresolved first pass returns null.
    if (!resolved && !SplitEdgeCutter.isActive(getEnclosingModule())) {
      Set<ReceiverType> definitions = getDefinitionSet(true);
      if (definitions != null) {
        // Discards any partial results from the SSA pass before filling from the definitions.
        rs.clear();
        expectedCount = definitions.size();
        for (ReceiverType type : definitions) {
          TypeMeta mType = type.getTypeMeta();
          // Entries with a null or unknown TypeMeta are skipped, which makes the size check fail.
          if (mType != null && !(mType instanceof UnknownTypeMeta))
            rs.add(type);
        }
      }
      // An empty definition set gives expectedCount 0, and so the method returns null.
      resolved = expectedCount > 0 && rs.size() == expectedCount;
    }
    return resolved ? rs : null;
  }

  protected TypeRef typeOrNull() { return null; }

  protected ProgramNode getTargetNode(boolean dir) { return this; }

  public static Expression unwrap(Expression op) {
    // Only one PointerType level is removed; any other expression comes back unchanged.
    if (op instanceof PointerType)
      return ((PointerType)op).getPointedType();
    return op;
  }

  @Override
  public ResolvedType copy() { return copyExpr(); }

  @Override
  public Object clone() { return copyExpr(); }

  @Override
  public ProgramNode copyNode() { return copyExpr(); }

}
// @formatter:on
