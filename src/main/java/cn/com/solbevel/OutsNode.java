/*
 * Node with one output pin read from an Outs child, which validate allows to be the return value.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class OutsNode extends BaseNode {
	
	protected Argument outs;
	
	public OutsNode(Element elem) {
		super(elem);
		Element element = XmlUtils.getChild(elem, "Outs");
		if (element != null) {
			outs = Argument.parse(XmlUtils.getText(element));
		}
		// Runs after outs is set, so checkPin sees the parsed pin.
		validate();
	}
	
	public Argument getOuts() {
		return outs;
	}

	@Override
	protected void validate() {
		super.validate();
		checkPin(outs, "Outs", true);
	}
	
}
