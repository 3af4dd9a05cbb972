/*
 * A list method of kind REMOVE, identified by "/D" plus its index among RemoveMethod elements.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class ListRemoveMethod extends ListMethod {
	ListRemoveMethod(Element context, int i, ListDefinition owner) {
		super(context, "/D" + i, owner);
	}

	@Override
	public ListMethodKind getKind() {
		return ListMethodKind.REMOVE;
	}
}
