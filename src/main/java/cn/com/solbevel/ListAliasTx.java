/*
 * An alias transition that carries an element list; it exposes the list as its default list and
 * uses it to scale its weight.
 */
package cn.com.solbevel;

/**
 * An alias made through a sequence of elements, which become the nested steps of its trace.
 */
public class ListAliasTx extends AliasTx {
    private static final long serialVersionUID = 1L;
    private final ElementList list;

    ListAliasTx(NodeFactory tracker, FunctionDescriptor function, AbstractSourceLocation origin, PathNode target, PathNode destination,
                ElementList list) {
        super(tracker, function, origin, target, destination);
        this.list = list;
    }

    @Override
    public ElementList getDefaultList() {
        return list;
    }

    @Override
    public float getWeight() {
        // Scales the base weight by the list's product, e.g. a product of 0.5 halves it; a null
        // list would throw here.
        return list.getProduct() * super.getWeight();
    }
}
