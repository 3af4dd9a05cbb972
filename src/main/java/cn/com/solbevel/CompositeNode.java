/*
 * Represents a type declaration node whose state lives in a ClassDeclData: a TypeRef super type,
 * an optional interface type, modifiers, a list of child type nodes and a list of member
 * expressions that may hold null entries. Construction helpers such as addMember, setArity and
 * negate rewrite the super type by wrapping it, then call notifyChanged. While the data is marked
 * abstract the type is still only a name; resolveFormula converts it through buildFormula, which
 * looks the name up in enclosing declarations or the primary NameTable, and then clears the flag.
 * For tree traversal, child type nodes come first, then the non-null members.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Type node holding a super type, modifiers, child type nodes and member arguments.
 */
public class CompositeNode extends ProgramNode implements ModifierRegistry {
  //--------------------------------------------------------------------------------------------------------------------
  public static final CompositeNode ROOT = new CompositeNode(null);
  //--------------------------------------------------------------------------------------------------------------------
  static {
    // ROOT is built with no location, so it gets the UNKNOWN super type here; methods such as
    // toString and getValueType read the super type and need it set.
    ROOT.data.setSuperType(TypeRef.UNKNOWN);
  }

  //--------------------------------------------------------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------------------------------------------------------

  public CompositeNode() {
  }

  public CompositeNode(LocationInfo si, DataType value) {
    super(si);
    // Each constructor that takes a location gives the node an empty modifier set and an empty
    // child list; getChildCount, getChild and copy read the child list without a null check.
    data.setModifiers(ModifierSet.EMPTY); data.setAnnotations(Lists.<CompositeNode>newArrayList());     assignValue(value);
  }

  public CompositeNode(LocationInfo si, String cname, Language2 cd) {
    super(si);
    // initNamed asserts that no super type is set yet, so it must run before anything else assigns
    // one.
    data.setModifiers(ModifierSet.EMPTY); data.setAnnotations(Lists.<CompositeNode>newArrayList());     initNamed(cname, cd);
  }

  public CompositeNode(LocationInfo si, TypeRef superType) {
    super(si);
    data.setModifiers(ModifierSet.EMPTY); data.setAnnotations(Lists.<CompositeNode>newArrayList()); data.setSuperType(superType);
    // The name is taken from the class definition only for a ClassType; any other super type
    // leaves the name unset, and getTypeName then returns its placeholder.
    if (superType instanceof ClassType) {
      final TypeMeta classDecl = ((ClassType) superType).getDefinition();
      data.setName(classDecl.getRawName());
    }
  }

  public CompositeNode(LocationInfo si) {
    super(si);
    data.setModifiers(ModifierSet.EMPTY); data.setAnnotations(Lists.<CompositeNode>newArrayList());   }
  //--------------------------------------------------------------------------------------------------------------------
  protected ClassDeclData data;
  //--------------------------------------------------------------------------------------------------------------------

  @Override
  protected void initFields() {
    // ContainerTypeNode overrides this to install an Invocation, which it later casts data back to. Any
    // replacement must remain a ClassDeclData.
    data = new ClassDeclData();
  }

  public ClassDeclData initialize() {
    // getInfo returns this same object.
    return data;
  }

  /**
   * Deep-copies this node, including its members and child type nodes.
   */
  public CompositeNode copy() {
    final CompositeNode result;
    // A container is copied as a new ContainerTypeNode around a copy of its source, so the copy still
    // answers isContainer() with true. This node is passed as the location argument.
    if (isContainer()) {
      final CompositeNode src = getSource();
      result = new ContainerTypeNode(this, src.copy());
    } else {
      result = new CompositeNode(this);
    }
    result.data.setName(data.getName());
    result.data.setInterfaceType(data.getInterfaceType());
    // setPolicy is used for the modifiers, so the copy also gets a notifyChanged call.
    result.data.setSuperType(data.getSuperType()); result.setPolicy(data.getModifiers()); result.data.setAbstract(data.isAbstract());
    // Members are copied slot by slot with null entries kept, so every index that setElement used
    // on this node refers to the same slot in the copy; each non-null copy is attached to the new
    // node.
    if (data.getMembers() != null) {
      result.data.setMembers(Lists.<ResolvedType>newArrayList());
      for (ResolvedType arg : data.getMembers()) {
        ResolvedType nodeArg = null;
        if (arg != null) {
          nodeArg = arg.copy();
          nodeArg.attachToParent(result);
        }
        result.data.getMembers().add(nodeArg);
      }
    }
    // Child type nodes are deep-copied and appended to the copy's own child list.
    for (CompositeNode annotation : data.getAnnotations()) {
      result.getChildren().add(annotation.copy());
    }
    copyAttributesTo(result);
    return result;
  }

  public DataType getValueType() {
    // Returns the DataType carried by the super type; hasValue tests the same value for null.
    return data.getSuperType().getDataType();
  }

  public void assignValue(DataType value) {
    data.setSuperType(TypeRef.of(value));
    notifyChanged();
  }

  public boolean isContainer() {
    return false;
  }

  public CompositeNode getSource() {
    return null;
  }

  public void initNamed(String name, Language2 decl) {
    // The super type becomes a TypeRef to the shared unknown base and the abstract flag marks the
    // name as unresolved; resolveFormula later replaces both.
    assert data.getSuperType() == null;
    final UnknownTypeMeta unkBase = UnknownTypeMeta.ensureSuperTypes();
    data.setSuperType(TypeRef.of(unkBase)); data.setName(name); data.setAbstract(true);
    notifyChanged();
  }

  public int getKind() {
    return data.getSuperType().getPointerDepth();
  }

  @Deprecated
  public int getFlags() {
    return data.getSuperType().getArrayDepth();
  }

  public String getTypeName() {
    // A node with no name, such as one built from a non-class super type, gets a fixed
    // placeholder.
    return data.getName() != null ? data.getName() : "_UnknownType";
  }

  /** Returns the member list. {@code null} entries are preserved. */
  public List<ResolvedType> getElements() {
    return data.getMembers();
  }

  /** Sets the member at index i, padding the list with {@code null} entries as needed. */
  public void setElement(int i, ResolvedType val) {
    if (val != null) {
      // With assertions enabled only expressions and literals are accepted as members; a null
      // clears the slot.
      assert val instanceof Expression || val instanceof LiteralExpression;
      val.attachToParent(this);
    }
    if (data.getMembers() == null) {
      data.setMembers(Lists.<ResolvedType>newArrayList());
    }
    final List<ResolvedType> elements = data.getMembers();
    // Example: with two members and i = 4, three nulls are appended (size 3, 4, then 5) before
    // slot 4 is set.
    while (elements.size() <= i) {
      elements.add(null);
    }
    elements.set(i, val);
    notifyChanged();
  }

  public boolean hasValue() {
    if (data.getSuperType().getDataType() != null) {
      return true;
    }
    return false;
  }

  public boolean isDefined() {
    // A name still waiting for resolveFormula counts as defined, as does any super type that
    // carries TypeMeta.
    return data.isAbstract() || data.getSuperType().getTypeMeta() != null;
  }

  @Override
  public String toString() {
    return data.getSuperType().toString();
  }

  public void reset() {
    data.setSuperType(TypeRef.EMPTY);
    notifyChanged();
  }

  @Override
  public void addModifiers(Modifier... policies) {
    // The result of with or without is stored back into the data, then notifyChanged is called.
    data.setModifiers(data.getModifiers().with(policies));
    notifyChanged();
  }

  public void setPolicy(ModifierSet policies) {
    data.setModifiers(policies);
    notifyChanged();
  }

  @Override
  public void removeModifiers(Modifier... policies) {
    data.setModifiers(data.getModifiers().without(policies));
    notifyChanged();
  }

  public void resetPolicy() {
    data.setModifiers(ModifierSet.EMPTY);
    notifyChanged();
  }

  @Override
  public boolean containsModifiers(Modifier... policies) {
    return data.getModifiers().hasAll(policies);
  }
  //--------------------------------------------------------------------------------------------------------------------

  @Override
  public ModifierSet getHandler() {
    return data.getModifiers();
  }

  /**
   * Returns the list of child type nodes in the type declaration.
   */
  public List<CompositeNode> getChildren() {
    // The returned list is the one stored in the data, so adding to it changes this node directly.
    return data.getAnnotations();
  }

  public void setChildren(List<CompositeNode> children) {
    data.setAnnotations(children);
  }
  //--------------------------------------------------------------------------------------------------------------------
  // ProgramNode

  /**
   * Returns a child: child type nodes come first, followed by the non-null members.
   */
  @Override
  public ProgramNode getChild(int i) {
    final List<CompositeNode> annotations = data.getAnnotations();
    // Example: with 2 child type nodes and members [a, null, b], index 2 returns a and index 3
    // returns b because null slots are skipped; index 4 throws.
    if (i >= 0 && i < annotations.size()) {
      return annotations.get(i);
    }
    final List<ResolvedType> elements = data.getMembers();
    int index = i - annotations.size();
    if (index >= 0 && elements != null) {
      for (ResolvedType el : elements) {
        if (el == null)
          continue;
        if (index-- == 0)
          return el;
      }
    }
    throw new IndexOutOfBoundsException("" + i);
  }

  @Override
  public final int getChildCount() {
    // Counts the same children getChild can return; for the example above the result is 4.
    int n = data.getAnnotations().size();
    final List<ResolvedType> elements = data.getMembers();
    if (elements != null) {
      for (ResolvedType el : elements) {
        if (el != null)
          n++;
      }
    }
    return n;
  }

  @Override
  public int indexOfChild(ProgramNode child) {
    final List<CompositeNode> annotations = data.getAnnotations();
    // A CompositeNode is searched for only among the child type nodes and gets -1 if absent.
    if (child instanceof CompositeNode)
      return annotations.indexOf(child);
    final List<ResolvedType> elements = data.getMembers();
    if (child instanceof ResolvedType && elements != null) {
      // The identity check comes before the null skip, and null slots do not advance the index,
      // which keeps the numbering equal to getChild's.
      int i = annotations.size();
      for (ResolvedType el : elements) {
        if (el == child)
          return i;
        if (el == null)
          continue;
        i++;
      }
    }
    return -1;
  }

  @Override
  public void replaceChild(ProgramNode curr, ProgramNode next) {
    final List<CompositeNode> annotations = data.getAnnotations();
    final List<ResolvedType> elements = data.getMembers();
    if (curr instanceof CompositeNode) {
      // The slot is overwritten in place, so the position and any null padding around it stay
      // unchanged; the old node is detached and the new one attached.
      final int i = annotations.indexOf(curr);
      annotations.set(i, (CompositeNode) next);
      curr.attachToParent(null); next.attachToParent(this);
    } else if (curr instanceof ResolvedType && elements != null) {
      final int i = elements.indexOf(curr);
      elements.set(i, (ResolvedType) next);
      curr.attachToParent(null); next.attachToParent(this);
    }
  }
  //--------------------------------------------------------------------------------------------------------------------

  @Override
  public <P, R> R accept(NodeVisitor<P, R> v, P data) {
    return v.visit(this, data);
  }

  //--------------------------------------------------------------------------------------------------------------------

  public TypeRef resolveFormula(boolean skipFuns) {
    // Runs only while the abstract flag is set; the interface type is built first, with type
    // arguments, because the next step overwrites the super type it reads. Clearing the flag makes
    // later calls return the stored results.
    if (data.isAbstract()) {
      data.setInterfaceType(buildFormula(data.getSuperType(), true)); data.setSuperType(buildFormula(data.getSuperType(), false)); data.setAbstract(false);
      notifyChanged();
    }
    // With skipFuns true the interface type is returned when present; otherwise the super type is.
    return (skipFuns && data.getInterfaceType() != null) ? data.getInterfaceType() : data.getSuperType();
  }

  public TypeRef getFormula() {
    return resolveFormula(false);
  }

  protected TypeRef buildFormula(TypeRef arg, boolean withElements) {
    // Wrapper types are unwrapped recursively and rebuilt around the converted inner type, so only
    // the innermost ClassType is looked up. Example: an ArrayType of a FixedArrayType of 4 around
    // a ClassType yields the resolved type, then toFixedArray(4), then toArray. Any other type is
    // returned unchanged.
    if (arg instanceof FixedArrayType) {
      final TypeRef elementType = buildFormula(((FixedArrayType) arg).getElement(), withElements);
      return elementType.toFixedArray(((FixedArrayType) arg).getNumElements());
    } else if (arg instanceof ArrayType) {
      final TypeRef elementType = buildFormula(((ArrayType) arg).getElement(), withElements);
      return elementType.toArray();
    } else if (arg instanceof ReferenceType) {
      final TypeRef targetType = buildFormula(((ReferenceType) arg).getTarget(), withElements);
      return targetType.toReference();
    } else if (arg instanceof DelegatingType) {
      final TypeRef targetType = buildFormula(((DelegatingType) arg).getTarget(), withElements);
      return targetType.toPointer();
    } else if (arg instanceof ArrayParamType) {
      final TypeRef targetType = buildFormula(((ArrayParamType) arg).getTarget(), withElements);
      return targetType.toArrayParam(((ArrayParamType) arg).getName());
    } else if (arg instanceof ClassType) {
      // A container node resolves through its own wrapped source instead of a name lookup.
      if (isContainer()) {
        final ContainerTypeNode container = (ContainerTypeNode) this;
        return container.resolveWrapped(withElements);
      }
      // If the named type is declared in an enclosing declaration, take its type from that node.
      final TypeParamDecl cdecl = findDeclaration(data.getName());
      // Not declared in an enclosing declaration: the name is looked up in the primary NameTable
      // in this node's symbol scope. An unknown result gives UNKNOWN, and type arguments come from
      // the child type nodes only when withElements is set.
      if (cdecl == null) {
        final NameTable tymgr = NameTable.getPrimaryContext();
        final TypeMeta named = tymgr.lookupType(data.getName(), getSymbolScope());
        if (named instanceof UnknownTypeMeta)
          return TypeRef.UNKNOWN;
        final List<TypeRef> typeArguments = Lists.newArrayList();
        if (withElements) {
          for (CompositeNode child : data.getAnnotations()) {
            typeArguments.add(child.resolveFormula(withElements));
          }
        }
        return TypeRef.generic(named, typeArguments);
      } else {
        // Found in an enclosing declaration: without elements the parameter's resolved type is
        // used; with elements the type is built by name from the children of the declaration that
        // owns it.
        if (!withElements) {
          return TypeRef.of(cdecl.resolveType());
        } else {
          final Declaration decl = (Declaration) cdecl.getParent();
          return TypeRef.forName(data.getName(), ProgramNode.childrenOf(decl));
        }
      }
    } else {
      return arg;
    }
  }

  TypeParamDecl findDeclaration(String name) {
    // Ancestors are walked from the nearest outward and the first member with an equal name is
    // returned, so an inner declaration hides an outer one with the same name.
    for (ProgramNode parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof Declaration) {
        for (TypeParamDecl decl : ((Declaration) parent).getMembers()) {
          if (decl.getDeclaredName().equals(name))
            return decl;
        }
      }
    }
    return null;
  }

  /* Construction methods.  Make sure to call notifyChanged. */

  public void negate() {
    // Wraps the current super type as a reference type.
    data.setSuperType(data.getSuperType().toReference()); notifyChanged();
  }

  public void complement() {
    // Wraps the current super type as a pointer type.
    data.setSuperType(data.getSuperType().toPointer());  notifyChanged();
  }

  public void setArity(int arity) {
    // Wraps the current super type as a fixed array with the given element count.
    data.setSuperType(data.getSuperType().toFixedArray(arity));  notifyChanged();
  }

  public void toBoolean() {
    // Wraps the current super type as an array type.
    data.setSuperType(data.getSuperType().toArray());  notifyChanged();
  }

  public void setLabel(String label) {
    // Wraps the current super type as an array parameter with the given name.
    data.setSuperType(data.getSuperType().toArrayParam(label));  notifyChanged();
  }

  public void addMember(ResolvedType arg) {
    // The argument is appended even when null, and each call adds one wrapper level to the super
    // type.
    if (data.getMembers() == null)
      data.setMembers(Lists.<ResolvedType>newArrayList());
    data.getMembers().add(arg);
    if (arg != null)
      arg.attachToParent(this);
    // A numeric literal sets the arity; anything else makes the type an array
    if (arg instanceof LiteralExpression) {

      // Example: a literal whose toNumber gives 3 makes the super type a fixed array of 3; a
      // literal with no number, any other expression or null makes it an array instead.
      final Number number = ((LiteralExpression) arg).toNumber();
      if (number != null) {
        setArity(number.intValue());
        return;
      }
    }
    toBoolean();
  }
  public void setData(ClassDeclData data) {
    // Replaces the whole data object; copy and every accessor read from whatever is set here.
    this.data = data; }
  @Override
  public AstAttributes getInfo() {
    return initialize();
  }
  @Override
  public ProgramNode copyNode() {
    return copy();
  }

  @Override
  public Object clone()  {
    return copy();
  }

}
