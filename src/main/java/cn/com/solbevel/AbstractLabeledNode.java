/*
 * Gives statement nodes an optional label that the copy constructor carries over. A null label,
 * the default from the no-argument and scope constructors, means the statement is unlabelled;
 * isGenerated reads the tool marker from the label text.
 */
package cn.com.solbevel;

/**
 * Base of the statements of the Java-style tree: a statement may carry a label, the target of a
 * goto or a marker such as "__switch__n".
 */
public abstract class AbstractLabeledNode extends SyntaxNode {

    private String label;

    protected AbstractLabeledNode() {
    }

    protected AbstractLabeledNode(LocationInfo scope) {
        super(scope);
    }

    /** Copies the position and the label. */
    protected AbstractLabeledNode(AbstractLabeledNode copySource) {
        super(copySource);
        this.label = copySource.label;
    }

    public String getLabel() {
        return label;
    }

    /** True for a statement the tool generated, marked so in its label. */
    public boolean isGenerated() {
        return label != null && label.contains("~tool~generated~");
    }
}
