/*
 * A list method of kind READ, identified by "/R" plus its index among ReadMethod elements.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class ListReadMethod extends ListMethod {
	ListReadMethod(Element context, int i, ListDefinition owner) {
		super(context, "/R" + i, owner);
	}

	@Override
	public ListMethodKind getKind() {
		return ListMethodKind.READ;
	}
}
