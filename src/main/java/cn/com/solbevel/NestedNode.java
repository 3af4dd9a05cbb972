/*
 * Node that wraps one CompositeNode, held as the scope of its ScopeHolder container, and reports
 * it as its single child. Its type comes from the wrapped node's formula unless a type cast
 * applies. Its children list is the wrapped node's elements, cached until a new node is attached.
 * Copying builds a new NestedNode around a copy of the wrapped node and copies the attributes
 * across.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NestedNode extends ResolvedType {
    /**
     * Shared empty list returned when the owner has no elements.
     */
    private static final List<ResolvedType> EMPTY_CHILDREN;
    private ScopeHolder container;
    /**
     * Cache of getOwner().getElements(); attach resets it, and being transient it is not
     * serialized.
     */
    private transient List<ResolvedType> childrenCache;

    public NestedNode() {
    }

    public void setContainer(ScopeHolder scopeHolder) {
        this.container = scopeHolder;
    }

    public NestedNode(LocationInfo scope) {
        super(scope);
    }

    public NestedNode(LocationInfo scope, CompositeNode compositeNode) {
        super(scope);
        attach(compositeNode);
    }

    @Override
    protected void initFields() {
        this.container = new ScopeHolder();
    }

    public ScopeHolder getContainer() {
        return this.container;
    }

    public NestedNode initialize() {
        // Passes this node as the LocationInfo and attaches getOwner().copy() rather than the
        // owner itself.
        NestedNode sad = new NestedNode(this, getOwner().copy());
        copyAttributesTo(sad);
        return sad;
    }

    @Override
    @NotNull
    public TypeRef computeType(boolean ignoreCast) {
        if (ignoreCast || !hasTypeCast()) {
            return getOwner().getFormula().getBaseType();
        }
        return getTypeCast().getFormula();
    }

    private void attach(CompositeNode compositeNode) {
        // The cache is cleared after the scope changes, so getChildren reloads from the new owner;
        // then the owner is linked back to this node and notifyChanged runs last.
        this.container.setScope(compositeNode);
        this.childrenCache = null;
        compositeNode.attachToParent(this);
        notifyChanged();
    }

    public CompositeNode getOwner() {
        return this.container.getScope();
    }

    public List<ResolvedType> getChildren() {
        if (this.childrenCache == null) {
            this.childrenCache = getOwner().getElements();
        }
        // This second null check covers an owner whose getElements returns null.
        if (this.childrenCache == null) {
            this.childrenCache = EMPTY_CHILDREN;
        }
        return this.childrenCache;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P ctx) {
        return nodeVisitor.visit(this, ctx);
    }

    @Override
    public ProgramNode getChild(int i) {
        if (i == 0) {
            return getOwner();
        }
        // Only index 0 exists; for example, getChild(1) throws with the message "1".
        throw new IndexOutOfBoundsException(new StringBuilder().append(i).toString());
    }

    @Override
    public int getChildCount() {
        return 1;
    }

    @Override
    public int indexOfChild(ProgramNode programNode) {
        if (programNode == getOwner()) {
            return 0;
        }
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode programNode, ProgramNode programNode2) {
        assert programNode == getOwner();
        // The replacement must be a CompositeNode, or the cast throws ClassCastException.
        attach((CompositeNode) programNode2);
    }

    @Override
    public AstAttributes getInfo() {
        return getContainer();
    }

    @Override
    public ResolvedType copy() {
        return initialize();
    }

    @Override
    public Object clone() {
        return initialize();
    }

    @Override
    public ProgramNode copyNode() {
        return initialize();
    }

    static {
        EMPTY_CHILDREN = Collections.emptyList();
    }
}
