/*
 * Models a declared variable whose name, alias, comment, modifiers, type, scope, literal, receiver
 * types and attributes all live in one ModuleData object, and every setter writes that state and
 * then calls notifyChanged. The scope is child 0 and an optional literal is child 1. The type is a
 * cache derived from the scope and reset whenever a child changes. For static and global
 * variables, the open flag and the symbol defer to storage looked up in the primary NameTable.
 * Copies come from initialize, and ordering compares full names, which carry the basic block
 * index.
 */
package cn.com.solbevel;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

/**
 * A variable declaration node that keeps all of its data in a ModuleData state object. It orders
 * by full name and exposes the scope and an optional literal as its children.
 */
public class VariableDeclaration extends Declaration implements ValueKey, Comparable {

  /**
   * Created by initFields and read by every accessor; setState swaps it without notifying or
   * reattaching children.
   */
  private ModuleData state;

  public VariableDeclaration() {
    super();
  }

  /**
   * Relies on state already existing when the super constructor returns. Name and scope go through
   * their setters, so each change is notified and the scope is attached to this node.
   */
  public VariableDeclaration(LocationInfo location, String name, CompositeNode scope) {
    super(location);
    // Modifiers and receiver types start empty; the LinkedHashSet keeps receiver types in the
    // order they are added.
    state.setModifiers(ModifierSet.EMPTY);
    state.setReceiverTypes(Sets.<ReceiverType>newLinkedHashSet());
    setName(name);
    setScope(scope);
  }

  /**
   * Returns a new node. Only the scope is duplicated through copy(); the other values are handed
   * over as they are. Receiver types start as the constructor's empty set. The literal is put
   * straight into the state, so attachToParent is not called on it.
   */
  public VariableDeclaration initialize() {
    VariableDeclaration element = new VariableDeclaration(this, state.getName(), state.getScope().copy());
    element.getState().setAlias(state.getAlias());
    element.getState().setComment(state.getComment());
    element.getState().setModifiers(state.getModifiers());
    element.getState().setType(state.getType());
    element.getState().setOpen(state.isOpen());
    element.getState().setAttributes(state.getAttributes());
    element.getState().setLiteral(state.getLiteral());
    copyAttributesTo(element);
    return element;
  }

  /**
   * Derives the type lazily from the scope's formula and caches it in state. If the formula is
   * null, the derivation runs and notifies again on every call.
   */
  public TypeRef getType() {
    TypeRef type = null;
    // A null cache is the signal to derive. setScope and replaceChild clear it, so the next call
    // reads the new scope's formula.
    if (state.getType() == null) {
      type = getState().getScope().getFormula();
      getState().setType(type);
      notifyChanged();
    } else {
      type = getState().getType();
    }
    return type;
  }

  public void setType(TypeRef type) {
    // An explicit type stays until the scope or a child is replaced.
    state.setType(type);
    notifyChanged();
  }

  public CompositeNode getScope() {
    return state.getScope();
  }

  /**
   * Clears the cached type so that the next getType derives it from the new scope. The scope must
   * be non-null because it is attached to this node.
   */
  public void setScope(CompositeNode scope) {
    state.setScope(scope);
    // Clearing here stops getType from returning the previous scope's type.
    state.setType(null);
    scope.attachToParent(this);
    notifyChanged();
  }

  public boolean isEnvironment() {
    return containsModifiers(Modifier.ENVIRONMENT);
  }

  public boolean isSynthetic() {
    return containsModifiers(Modifier.SYNTHETIC);
  }

  public String getDisplayName() {
    // The alias wins when set; this display name is also the key that getStorage uses.
    return (state.getAlias() != null ? state.getAlias() : state.getName());
  }

  public String getName() {
    return state.getName();
  }

  /**
   * Appends the index of the enclosing statement's basic block. For example, name "x" in block 3
   * gives "x'3". Without a statement or block, the plain name is returned.
   */
  public String getFullName() {
    String name = state.getName();
    Statement statement = getEnclosingStatement();
    if (statement != null) {
      BasicBlock block = statement.getBasicBlock();
      if (block != null) {
        // The same name in different blocks therefore gives different full names, and the index is
        // recomputed on each call.
        name += "'" + block.computeIndex();
      }
    }
    return name;
  }

  public boolean isTemporary() {
    return ExpressionNames.isTempName(getName());
  }

  /** No declaration is marked to be placed before the others of its block. */
  public boolean hasPriority() {
    return false;
  }

  /**
   * Both spellings name the receiver, as for VarNode.isThisRef.
   */
  public boolean isThis() {
    return "this~".equals(getName()) || "__this".equals(getName());
  }

  public ScopedName getScopedName() {
    return ExpressionNames.toOperand(this);
  }

  public String getComment() {
    return state.getComment();
  }

  public TypeMeta getOwnerType() {
    FunDecl root = getRoot();
    // A variable outside any function has no owner type.
    return root == null ? null : root.resolveFunMeta().getOwner();
  }

  public void setName(String name) {
    state.setName(name);
    notifyChanged();
  }

  public void setAlias(String alias) {
    // The alias must be non-null; it is interned before it is stored.
    state.setAlias(alias.intern());
    notifyChanged();
  }

  public String getAlias() {
    return state.getAlias();
  }

  public void setComment(String comment) {
    // The comment must be non-null; it is interned before it is stored.
    state.setComment(comment.intern());
    notifyChanged();
  }

  public String getCommentValue() {
    return state.getComment();
  }

  @Override
  public String getBaseName() {
    return state.getName();
  }

  public boolean isStaticOrGlobal() {
    // Having no root function counts as global, whatever the modifiers are.
    return getRoot() == null || containsModifiers(Modifier.STATIC);
  }

  /**
   * Returns null for locals. Static and global variables are looked up in the primary name context
   * by operand and display name.
   */
  public ClassDescriptor getStorage() {
    
    // Locals never have storage, so isOpen, setOpen and getSymbolNode fall back to the state for
    // them.
    if (isStaticOrGlobal() == false) {
      return null;
    }

    ScopedName op = ExpressionNames.toOperand(this);
    NameTable context = NameTable.getPrimaryContext();
    // The lookup uses the display name, so setting an alias can change which storage is found.
    return context.findStorageByOp(op, getDisplayName());
  }

  /**
   * Registers this variable with the primary name context when it is static
   * or global.
   */
  public void registerGlobal() {
    
    if (isStaticOrGlobal() == false) {
      return;
    }

    NameTable context = NameTable.getPrimaryContext();
    // Builds a new GlobalVarSymbol on each call, separate from the one that getSymbolNode caches.
    GlobalVarMeta type = new GlobalVarMeta(new GlobalVarSymbol(this));
    context.wrap(type);
  }

  @Override
  public String toString() {
    return super.toString() + "(" + this.state.getName() + ")";
  }

  /**
   * Where the language supports const, only CONST counts and FINAL is ignored. FINAL counts only
   * where const is unsupported and final is supported.
   */
  public boolean isConstant() {
    // Requires an enclosing module. For example, in a language that supports both const and final,
    // a variable with only FINAL is not constant.
    Language2 language = getEnclosingModule().getLanguage();
    if (language.isConstSupported()) {
      return containsModifiers(Modifier.CONST);
    } else if (language.isFinalSupported() && containsModifiers(Modifier.FINAL)) {
      return true;
    }
    return false;
  }

  /**
   * Worked cases: a static variable without CONST is accessible, and a local is accessible only if
   * its own open flag is set.
   */
  public boolean isAccessible() {

    // Accessible when open, or when static or global and not constant.
    if (isOpen() || (isStaticOrGlobal() && !isConstant())) {
      return true;
    }

    return false;
  }

  /**
   * When storage exists, its flag wins over the flag held locally.
   */
  public boolean isOpen() {
    // The storage lookup runs on every call.
    ClassDescriptor oc = getStorage();
    if (oc != null) {
      return oc.isOpen();
    }

    return state.isOpen();
  }

  /**
   * Writes both places, so the local flag stays in step if storage is found later.
   */
  public void setOpen(boolean open) {
    ClassDescriptor oc = getStorage();
    if (oc != null) {
      oc.setOpen(open);
    }

    state.setOpen(open);
    notifyChanged();
  }

  @Override
  public void addModifiers(Modifier... modifiers) {
    // The result of with is stored back, so modifier sets are treated as values; removeModifiers
    // does the same with without.
    state.setModifiers(state.getModifiers().with(modifiers));
    notifyChanged();
  }

  public void setModifiers(ModifierSet modifiers) {
    state.setModifiers(modifiers);
    notifyChanged();
  }

  @Override
  public void removeModifiers(Modifier... modifiers) {
    state.setModifiers(state.getModifiers().without(modifiers));
    notifyChanged();
  }

  @Override
  public boolean containsModifiers(Modifier... modifiers) {
    // Every given modifier must be present.
    return state.getModifiers().hasAll(modifiers);
  }

  @Override
  public ModifierSet getHandler() {
    return state.getModifiers();
  }

  public boolean hasFunctionParent() {
    return getParent() instanceof FunDecl;
  }

  public SourceLocation getSourceLocation() {
    return getLocation();
  }

  /**
   * Storage takes priority. Otherwise a GlobalVarSymbol is created once and cached in state.
   */
  @Override
  public Language getSymbolNode() {
    ClassDescriptor classDescriptor = getStorage();
    if (classDescriptor != null) {
      return classDescriptor;
    }

    // The cache lives in the state's scopeRef and is used only when no storage is found.
    Language symbol = state.getScopeRef();
    if (symbol == null) {
      symbol = new GlobalVarSymbol(this);
      state.setScopeRef(symbol);
    }

    return symbol;
  }

  /**
   * A null or empty input is normalized to the shared empty set.
   */
  public synchronized void setAnnotationSets(Set<? extends Environment> attributes) {
    // After this setter runs, getAttributes returns a set, never null.
    if (attributes == null || attributes.isEmpty()) {
      state.setAttributes(Collections.<Environment>emptySet());
    } else {
      state.setAttributes(attributes);
    }
    notifyChanged();
  }

  public synchronized Set<? extends Environment> getAttributes() {
    return state.getAttributes();
  }

  /**
   * Returns the live set from state. When the set is empty and a type is known, a receiver type
   * may be added to it in place, without notification.
   */
  public synchronized Set<ReceiverType> getReceiverTypes() {
    // The receiver-type and attribute methods all synchronize on this node, so this check-and-add
    // cannot interleave with addReceiverTypes.
    Set<ReceiverType> types = state.getReceiverTypes();
    TypeRef type = state.getType();
    // Only an empty set is filled, so once a receiver type has been added, later calls return the
    // set unchanged.
    if (types.isEmpty() && type != null) {
      TypeMeta typeMeta = type.getTypeMeta();
      if (typeMeta != null) {
        Language2 language = typeMeta.getLanguage();
        if (language != null) {
          if (language.isReceiverAware() && language.acceptsReceiver(type)) {
            // The language decides both whether receivers apply at all and whether this type can
            // be one.
            types.add(new ReceiverType(type));
          }
        }
      }
    }
    return types;
  }

  /**
   * Notifies only when at least one new element was actually added.
   */
  public synchronized boolean addReceiverTypes(Set<ReceiverType> types) {
    // addAll reports a change only when a new element went in, so passing only duplicates returns
    // false.
    if (types != null && state.getReceiverTypes().addAll(types)) {
      notifyChanged();
      return true;
    }
    return false;
  }

  /**
   * A null literal is ignored and the current literal is kept.
   */
  public void setLiteral(LiteralExpression literal) {
    if (literal != null) {
      state.setLiteral(literal);
      // Attaching makes this node the literal's parent, as setScope does for the scope.
      literal.attachToParent(this);
      notifyChanged();
    }
  }

  public LiteralExpression getLiteral() {
    return state.getLiteral();
  }

  @Override
  public ProgramNode getChild(int i) {
    switch (i) {
    case 0:
      // Index 1 yields null when there is no literal, which matches a child count of 1.
      return getState().getScope();
    case 1:
      return getState().getLiteral();
    default:
      throw new IndexOutOfBoundsException(i + "");
    }
  }

  @Override
  public final int getChildCount() {
    // Final, so subclasses cannot report a count that disagrees with getChild.
    return getState().getLiteral() != null ? 2 : 1;
  }

  @Override
  public int indexOfChild(ProgramNode child) {
    // Children are matched by identity, not by equals.
    if (child == getState().getScope()) {
      return 0;
    } else if (child == getState().getLiteral()) {
      return 1;
    }
    return -1;
  }

  @Override
  public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
    if (oldChild == getState().getScope()) {
      // The new child must be a CompositeNode when it replaces the scope, or a LiteralExpression
      // when it replaces the literal; the setter attaches it.
      setScope((CompositeNode) newChild);
    } else if (oldChild == getState().getLiteral()) {
      setLiteral((LiteralExpression) newChild);
    } else {
      assert (false);
    }
    // Runs after the setter, so the type is cleared for a literal swap as well.
    state.setType(null);
    // The old child is detached last, after the new one has been attached.
    oldChild.attachToParent(null);
    notifyChanged();
  }

  @Override
  public <P, R> R accept(NodeVisitor<P, R> visitor, P data) {
    return visitor.visit(this, data);
  }

  /**
   * A null element compares as "", so any non-empty name sorts after it.
   */
  public int compareFullName(VariableDeclaration element) {
    String otherName = element == null ? "" : element.getFullName();
    // Plain String.compareTo, so block indices compare as text: "x'10" sorts before "x'3" because
    // '1' is less than '3'.
    return getFullName().compareTo(otherName);
  }

  @Override
  protected void initFields() {
    // Each node gets its own empty state here.
    this.state = new ModuleData();
  }

  /**
   * @return the state
   */
  public ModuleData getState() {
    return state;
  }

  /**
   * @param state the state to set
   */
  public void setState(ModuleData state) {
    // Replaces the whole state without notifying; the scope and literal in the new state are not
    // reattached.
    this.state = state;
  }

  @Override
  public AstAttributes getInfo() {
    // The state object doubles as the node's attribute record.
    return getState();
  }

  @Override
  public ProgramNode copyNode() {
    // copyNode and clone both return initialize's result, so clone never goes through
    // Object.clone.
    return initialize();
  }

  @Override
  public Object clone() {
    return initialize();
  }

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException for anything that is not an VariableDeclaration.
    return compareFullName((VariableDeclaration) o);
  }

}
