/*
 * Models a call by its name alone. getReferencedName returns the raw name, the four boolean flags
 * fix the receiver layout, and copyCall builds a copy with the same name, base state and
 * attributes.
 */
package cn.com.solbevel;

/**
 * A call that names its target only: the functions of that name are looked up when the call
 * graph is built, and the call has a receiver.
 */
public class NamedNode extends FunctionCall {

    public NamedNode() {
    }

    public NamedNode(LocationInfo scope) {
        super(scope);
    }

    /** The name as written: there is no declaration to resolve it to. */
    @Override
    public String getReferencedName() {
        return getRawName();
    }

    /** The receiver ("this") comes first. */
    public boolean isSingleNullable() {
        return true;
    }

    /** No implicit this. */
    public boolean isInline() {
        return false;
    }

    /** No globals argument. */
    public boolean isAbstract() {
        return false;
    }

    /** No outer this. */
    public boolean isTemplate() {
        return false;
    }

    @Override
    public FunctionCall copyCall() {
        // The node itself is passed as the LocationInfo. The copy then gets the raw name, the
        // state moved by copyTo and the attributes, in that order.
        NamedNode copy = new NamedNode(this);
        copy.setName(getRawName());
        copyTo(copy);
        copyAttributesTo(copy);
        return copy;
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitor, P argument) {
        // Dispatches to the NamedNode overload of visit, so visitors can tell it apart from other
        // calls.
        return visitor.visit(this, argument);
    }
}
