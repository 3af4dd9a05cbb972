package cn.com.solbevel;

/**
 * No-op statement carrying its own label string. The copy constructor does not copy that label.
 */
public class LabelNode2 extends NoOpStatement {
    private String label;
    public LabelNode2() { }
    public LabelNode2(int dummy) {
        this();
    }

    public LabelNode2(LocationInfo location) {
        super(location);
    }

    public LabelNode2(LabelNode2 s) {
        super(s);
    }

    @Override
    public Object accept(NodeVisitor2 visitor, Object o) {
        return visitor.visit(this, o);
    }

    public void setLabel3(String label) {
        this.label = label;
    }

    public String getLabel3() {
        return label;
    }
}
