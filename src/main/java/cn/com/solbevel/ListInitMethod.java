/*
 * A list method of kind INIT, identified by "/I" followed by its index among the InitMethod
 * elements.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * 链表初始化。
 * 
 *
 */
public class ListInitMethod extends ListMethod {
    ListInitMethod(Element context, int i, ListDefinition owner) {
        super(context, "/I" + i, owner);
    }

    @Override
    public ListMethodKind getKind() {
        return ListMethodKind.INIT;
    }
}
