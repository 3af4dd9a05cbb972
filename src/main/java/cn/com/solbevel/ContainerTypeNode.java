/*
 * A type node that pairs a source type node with a list of wrapped type nodes, both held in an
 * Invocation that serves as the node's data. The source is stored as the invocation's owner and
 * the wrapped nodes as its arguments. resolveWrapped resolves the source and each wrapped node and
 * caches the combined TypeRef as the invocation's target. The casts in getWrapperData hold because
 * initFields supplies an Invocation, or setWrapperData stores one.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Type node that wraps a source type node together with a list of wrapped type nodes.
 */
public class ContainerTypeNode extends CompositeNode {
  // -------------------------------------------------------------------------------------------------------------------

  public ContainerTypeNode() { }

  public ContainerTypeNode(LocationInfo si, CompositeNode source) {
    super(si);
    // Starts unresolved with a placeholder super type, so resolveFormula builds the wrapped type
    // on first use.
    data.setSuperType(TypeRef.of(UnknownTypeMeta.ensureSuperTypes()));
    data.setAbstract(true);

    // The source becomes a child of this wrapper.
    getWrapperData().setOwner(source); source.attachToParent(this);
  }
  // -------------------------------------------------------------------------------------------------------------------

  @Override
  protected void initFields() {
    // Supplies an Invocation as data. getWrapperData, initialize and getInfo depend on that type.
    data = new Invocation();
  }

  public Invocation getWrapperData() {
    return (Invocation) data;
  }

  @Override
  public boolean isContainer() { return true; }

  /**
   * The given invocation replaces the owner, the arguments and the cached target together, since
   * all three live in it.
   */
  public void setWrapperData(Invocation data) {
    this.data = data;
  }

  @Override
  public boolean isDefined() {
    // Always false, even while the node is unresolved.
    return false;
  }

  public void setWrapped(List<CompositeNode> wrapped) {
    // Stores the given list itself rather than a copy, and makes each element a child of this
    // wrapper.
    getWrapperData().setArguments(wrapped);
    for (CompositeNode arg : wrapped) {
      arg.attachToParent(this);
    }
    // notifyChanged runs only after every element has been attached to this wrapper.
    notifyChanged();
  }

  @Override
  public CompositeNode getSource() {
    return getWrapperData().getOwner();
  }
  // -------------------------------------------------------------------------------------------------------------------

  public List<CompositeNode> getWrappedList() {
    return getWrapperData().getArguments();
  }

  protected TypeRef resolveWrapped(boolean withElements) {
    // The first result is stored and returned on later calls, whatever withElements they pass.
    TypeRef wrapped = getWrapperData().getTarget();
    if (wrapped == null) {
      // The source is resolved before the wrapped nodes. With an empty wrapped list the array has
      // length 0, and the result combines only the source.
      final TypeRef finalBase = getSource().resolveFormula(withElements);
      final List<CompositeNode> params = getWrappedList();
      final TypeRef[] wrappedParams = new TypeRef[params.size()];
      for (int i = 0; i < params.size(); ++i) {
        wrappedParams[i] = params.get(i).resolveFormula(withElements);
      }
      // Combines the resolved source with the resolved wrapped nodes, which are kept in list
      // order.
      wrapped = TypeRef.withParams(finalBase, wrappedParams);
      getWrapperData().setTarget(wrapped);
    }
    return wrapped;
  }
  @Override
  public ClassDeclData initialize() {
    return getWrapperData();
  }

  @Override
  public AstAttributes getInfo() {
    return getWrapperData(); }
  // -------------------------------------------------------------------------------------------------------------------
}
