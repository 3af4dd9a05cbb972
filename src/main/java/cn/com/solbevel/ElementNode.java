/*
 * Rule node built from an element, with no behavior beyond AbstractRule.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class ElementNode extends AbstractRule {

    public ElementNode(Element node) {
        super(node);
    }
}
