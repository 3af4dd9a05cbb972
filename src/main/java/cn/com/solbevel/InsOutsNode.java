/*
 * Node with an input pin from an Ins child and an output pin from an Outs child, checked so that
 * only the output pin may be the return value. Its sign sets come from BaseNode and satisfy
 * PinHolder.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Ins,Outs
 */
public class InsOutsNode extends BaseNode implements PinHolder {
	
	protected Argument inPin;
	protected Argument outPin;

	public InsOutsNode(Element elem) {
		super(elem);
		Element ins = XmlUtils.getChild(elem, "Ins");
		if (ins != null) {
			inPin = Argument.parse(XmlUtils.getText(ins));
		}
		Element outs = XmlUtils.getChild(elem, "Outs");
		if (outs != null) {
			outPin = Argument.parse(XmlUtils.getText(outs));
		}
		// Runs last, so both pins are assigned before checkPin reads them.
		validate();
	}
	
	@Override
	public Argument getInPin() {
		return inPin;
	}
	
	@Override
	public Argument getOutPin() {
		return outPin;
	}

	@Override
	protected void validate() {
		super.validate();
		checkPin(inPin, "Ins", false);
		checkPin(outPin, "Outs", true);
	}

}
