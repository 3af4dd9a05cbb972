/*
 * Label statement dispatched through its own SyntaxNodeVisitor overload; the label stays null
 * until setLabel is called.
 */
package cn.com.solbevel;

/**
 * No-op statement carrying its own label string. The copy constructor does not copy that label.
 */
public class LabelStatement extends NoOpStatement {
    private String label;
    public LabelStatement() { }
    /**
     * The int argument is ignored; this behaves like the no-argument constructor.
     */
    public LabelStatement(int dummy) {
        this();
    }

    public LabelStatement(LocationInfo location) {
        super(location);
    }

    public LabelStatement(LabelStatement s) {
        super(s);
    }

    @Override
    public Object accept(SyntaxNodeVisitor visitor, Object o) {
        return visitor.visit(this, o);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelName() {
        return label;
    }
}
