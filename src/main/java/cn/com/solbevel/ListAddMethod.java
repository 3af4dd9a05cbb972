/*
 * A list method of kind ADD, identified by "/A" followed by its index among the AddMethod
 * elements.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * 链表增加方法。
 *
 */
public class ListAddMethod extends ListMethod {
	ListAddMethod(Element context, int i, ListDefinition owner) {
		super(context, "/A" + i, owner);
	}

	@Override
	public ListMethodKind getKind() {
		return ListMethodKind.ADD;
	}
}
