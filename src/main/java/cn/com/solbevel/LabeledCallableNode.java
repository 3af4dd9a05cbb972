/*
 * Abstract labelled node whose subclasses supply getCallable; constructors only pass a location or
 * source node to the base.
 */
package cn.com.solbevel;

/**
 * Base for labelled nodes that expose the node they call through getCallable.
 */
public abstract class LabeledCallableNode extends AbstractLabeledNode {
    /**
     * The id argument is ignored.
     */
    protected LabeledCallableNode(int id) {
        this();
    }

    protected LabeledCallableNode() { }

    protected LabeledCallableNode(LocationInfo info) {
        super(info);
    }

    protected LabeledCallableNode(AbstractLabeledNode s) {
        super(s);
    }

    public abstract AnnotatedNode getCallable();
}
