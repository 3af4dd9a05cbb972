package cn.com.solbevel;

/**
 * Base for labelled nodes that expose the node they call through getCallable.
 */
public abstract class ValueNode3 extends AbstractLabeledNode {
    protected ValueNode3(int id) {
        this();
    }

    protected ValueNode3() { }

    protected ValueNode3(LocationInfo info) {
        super(info);
    }

    protected ValueNode3(AbstractLabeledNode s) {
        super(s);
    }

    public abstract AnnotatedNode getCallable();
}
