/*
 * A no-op statement that carries only a name string, set and read through plain accessors and null
 * until setName is called, and dispatches to its own visitor overload.
 */
package cn.com.solbevel;

public class NameNode extends NoOpStatement {
    private String name;
    public NameNode() {
    }

    public NameNode(int dummy) {
        this();
    }

    public NameNode(LocationInfo location) {
        super(location);
    }

    public NameNode(NameNode s) {
        super(s);
    }

    @Override
    public Object accept(SyntaxNodeVisitor visitor, Object o) {
        return visitor.visit(this, o);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
