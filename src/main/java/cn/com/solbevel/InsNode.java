/*
 * Node with one input pin read from an Ins child. Validation logs an error if that pin is the
 * return value.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Ins
 */
public class InsNode extends BaseNode {
	
	protected Argument inPin;

	public InsNode(Element elem) {
		super(elem);
		Element pin = XmlUtils.getChild(elem, "Ins");
		if (pin != null) {
			inPin = Argument.parse(XmlUtils.getText(pin));
		}
		// Called after inPin is set, so checkPin sees the parsed pin.
		validate();
	}
	
	public Argument getInPin() {
		return inPin;
	}

	@Override
	protected void validate() {
		super.validate();
		checkPin(inPin, "Ins", false);
	}

}
