/*
 * A CastNode that wraps one linked node and keeps an EmptyWrapperData as its info record. Type
 * queries pass straight through to the wrapped node. Every copy method goes through copyWrapper:
 * copy, clone, copyNode, copyStatement and duplicate.
 */
package cn.com.solbevel;

public class WrapperNode extends CastNode {

    public WrapperNode() {
    }

    public WrapperNode(LocationInfo location) {
        super(location);
    }

    /**
     * Passes this node as the LocationInfo, sets the copy's inner node from the linked node's
     * copy(), then copies the shared attributes.
     */
    public WrapperNode copyWrapper() {
        WrapperNode copy = new WrapperNode(this);
        copy.setInner(this.getLinkedNode().copy());
        this.copyAttributesTo(copy);
        return copy;
    }

    public boolean isContainer() {
        return true;
    }

    public ResolvedType getWrappedNode() {
        return this.getLinkedNode();
    }

    /**
     * The wrapper has no type of its own; it reports the wrapped node's resolved type.
     */
    public TypeRef getResolvedType() {
        return this.getWrappedNode().getResolvedType();
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P o) {
        return nodeVisitor.visit(this, o);
    }

    protected void initFields() {
        this.info = new EmptyWrapperData();
    }

    public void setWrapped(EmptyWrapperData emptyWrapperData) {
        this.info=emptyWrapperData;
    }

    /**
     * Casts info, so this throws ClassCastException if info holds anything other than an
     * EmptyWrapperData. getWrapperData, getInfo and initialize all return this same object.
     */
    public EmptyWrapperData getEmptyWrapperData(){
        return (EmptyWrapperData) this.info;
    }

    public ExprWrapper getWrapperData() {
        return this.getEmptyWrapperData();
    }

    public AstAttributes getInfo() {
        return this.getEmptyWrapperData();
    }

    @Override
    public EmptyDataNode initialize() {
        return getEmptyWrapperData();
    }

    @Override
    public CastNode copy() {
        return copyWrapper();
    }

    public Object clone() {
        return this.copyWrapper();
    }

    public ProgramNode copyNode() {
        return this.copyWrapper();
    }

    public Statement copyStatement() {
        return this.copyWrapper();
    }

    public TerminalStatement duplicate() {
        return this.copyWrapper();
    }


}
