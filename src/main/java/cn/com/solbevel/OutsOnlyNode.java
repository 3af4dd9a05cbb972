/*
 * Node holding one output pin parsed from an Outs child. checkPin is called with ret true, so a
 * return pin is accepted.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Outs
 */
public class OutsOnlyNode extends BaseNode {
	
	protected Argument outPin;

	public OutsOnlyNode(Element elem) {
		super(elem);
		Element pin = XmlUtils.getChild(elem, "Outs");
		if (pin != null) {
			outPin = Argument.parse(XmlUtils.getText(pin));
		}
		// Called last, once outPin is assigned.
		validate();
	}
	
	public Argument getOutPin() {
		return outPin;
	}

	@Override
	protected void validate() {
		super.validate();
		checkPin(outPin, "Outs", true);
	}

}
