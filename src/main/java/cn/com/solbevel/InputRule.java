/*
 * A rule built from an XML element that may carry an extra Check and an input receiver reference
 * parsed from an Ins child.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class InputRule extends AbstractRule implements ContextAware {

	public ReceiverRef getInputs() {
		return inputs;
	}
	
	private ReceiverRef inputs;
	protected ContextFilter processor;
	protected Check check;

	/**
	 * Check and Ins are optional; when either is absent, getExtra or getInputs returns null. The
	 * check is parsed with flag false.
	 */
	public InputRule(Element ruleSetContent){
		super(ruleSetContent);
		XmlUtils.readScope(this,ruleSetContent);
		Element checkElement = XmlUtils.getChild(ruleSetContent, "Check");
		if(checkElement!=null) {
			this.check = Check.parse(checkElement,false);
		}
		// Inputs are resolved against the default language of the scan.
		Language2 language = ProjectScan.defaultLanguage;
		Element inInitElement = XmlUtils.getChild(ruleSetContent, "Ins");
		if(inInitElement!=null) {
			String textIgnoreSpace = XmlUtils.getText(inInitElement);
			this.inputs = Argument.parse(textIgnoreSpace).toReceiverRef(language);
		}
	}

	@Override
	public ContextFilter getScope() {
		return this.processor;
	}


	@Override
	public Check getExtra() {
		return this.check;
	}

	@Override
	public void setScope(ContextFilter processor) {
		this.processor = processor;
		
	}

}
