/*
 * Rule node holding a scope filter; the constructor passes itself and its element to
 * XmlUtils.readScope, and getScope and setScope read and replace the stored filter.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class MethodNode extends AbstractRule implements ContextAware {

    /** Contains the scope definition for this node. */
    protected ContextFilter methodDefinition;

    public MethodNode(Element node) {
        super(node);

        XmlUtils.readScope(this, node);
    }

    @Override
    public ContextFilter getScope() {
        return methodDefinition;
    }

    @Override
    public void setScope(ContextFilter scope) {
        this.methodDefinition = scope;
    }
}
