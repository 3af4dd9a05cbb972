/*
 * Represents a node with two slots: lastChild holds the target and firstChild holds the value,
 * chained value then target through nextSibling. appendChild fills the target slot first and the
 * value slot second. countChildren always reports 2, and toString prints the pair as target =
 * value.
 */
package cn.com.solbevel;

public class IncrDecrNode extends AbstractLabeledNode
{
    public IncrDecrNode(int id)
    {
        this();
    }

    public IncrDecrNode() {
    }

    public IncrDecrNode(LocationInfo scope) {
        super(scope);
    }

    protected IncrDecrNode(IncrDecrNode copy) {
        super(copy);
    }

    public AnnotatedNode getTarget() {
        return (AnnotatedNode)this.lastChild;
    }

    public AnnotatedNode getValue() {
        return (AnnotatedNode)this.firstChild;
    }

    public void setTarget(CompositeExpression target) {
        target.setParent(this);
        target.nextSibling = null;
        this.lastChild = target;
    }

    public void setValue(AnnotatedNode value) {
        value.setParent(this);
        // The value is linked ahead of whatever lastChild holds now, so setTarget has to run first
        // for the chain to reach the new target.
        value.nextSibling = this.lastChild;
        this.firstChild = value;
    }

    public void appendChild(SyntaxNode child)
    {
        try
        {
            // Example: appending A then B leaves lastChild A, firstChild B, and B.nextSibling
            // pointing to A.
            if (this.lastChild == null) {
                this.lastChild = child;
                child.setParent(this);
                child.nextSibling = null;
            } else {
                // A third append overwrites the value slot and links straight to the target.
                this.firstChild = child;
                child.setParent(this);
                child.nextSibling = this.lastChild;
            }
        } catch (ClassCastException x) {
            throw new RuntimeException("Invalid child node" + child);
        }
    }

    public int countChildren()
    {
        return 2;
    }

    protected SyntaxNode cloneNode(SyntaxNode copiedRoot)
    {
        IncrDecrNode node = new IncrDecrNode(this);
        copyFieldsTo(copiedRoot, node);
        return node;
    }

    protected void cloneChildren(SyntaxNode copiedRoot) {
        cloneAllChildren(copiedRoot);
    }

    public Object accept(SyntaxNodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }

    public boolean isIncrDecr() {
        // True when any value is stored under the IncrDecr property key.
        return getProperty(incrDecrKey) != null;
    }

    public String toString()
    {
        String ancestor = super.toString();
        return ancestor + " [" + 
            getTarget().toString() + " = " + 
            getValue().toString() + "]";
    }

    private static PropertyKey incrDecrKey = new PropertyKey("IncrDecr");
}
