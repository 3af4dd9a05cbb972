/*
 * Rule read from an XML element with a settable scope. It records, under index 0, the receiver
 * kind parsed from an optional Ins child.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class InsMapNode extends AbstractRule implements ContextAware {
	
	protected ContextFilter scope;

	public InsMapNode(Element elem) {
		super(elem);
		XmlUtils.readScope(this, elem);
		Element element = XmlUtils.getChild(elem, "Ins");
		if (element != null) {
			// pdByIndex is already non-null here, even though it is declared below, because field
			// initializers run right after super returns.
			Argument parsed = Argument.parse(XmlUtils.getText(element));
			pdByIndex.put(0, parsed.toReceiverKind());
		}
	}

	private Map<Integer, ReceiverKind> pdByIndex = new HashMap<>();
	
	public Map<Integer, ReceiverKind> getPdByIndex() {
		return pdByIndex;
	}

	@Override
	public ContextFilter getScope() {
		return scope;
	}

	@Override
	public void setScope(ContextFilter scope) {
		this.scope = scope;
	}
	
}
