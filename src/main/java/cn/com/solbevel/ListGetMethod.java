/*
 * A list method of kind GET, identified by "/G" followed by its index among the GetMethod
 * elements.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * 链表取回方法。
 *
 */
public class ListGetMethod extends ListMethod {
    ListGetMethod(Element context, int i, ListDefinition owner) {
        super(context, "/G" + i, owner);
    }

    @Override
    public ListMethodKind getKind() {
        return ListMethodKind.GET;
    }
}
