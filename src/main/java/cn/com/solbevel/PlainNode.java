package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Node without arguments.
 * 
 */
public class PlainNode extends MethodNodeBase {

    /**
     * @param node the element to read from
     */
    public PlainNode(Element node) {
        // No arguments of its own; only the base scope parsing happens.
        super(node);
    }
}
