/*
 * A rule built from an XML element that may carry an extra Check, an input reference from an Ins
 * child and an output reference from an Outs child. The scope filter is exposed through getScope
 * and setScope.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class ProcessingRule extends AbstractRule implements ContextAware{


	private ReceiverRef inputs;
	private ReceiverRef outputs;
	protected ContextFilter processor;
	protected Check check;
	
	public ReceiverRef getInputs() {
		return inputs;
	}
	
	public ReceiverRef getOutputs() {
		return outputs;
	}

	/**
	 * Every child element is optional, and an absent one leaves its field null. The check is
	 * parsed with flag false.
	 */
	public ProcessingRule(Element ruleSetContent){
		super(ruleSetContent);
		XmlUtils.readScope(this,ruleSetContent);
		Element checkElement = XmlUtils.getChild(ruleSetContent, "Check");
		if(checkElement!=null) {
			this.check = Check.parse(checkElement,false);
		}
		// Both inputs and outputs are resolved against the same default language.
		Language2 language = ProjectScan.defaultLanguage;
		Element inInitElement = XmlUtils.getChild(ruleSetContent, "Ins");
		if(inInitElement!=null) {
			String textIgnoreSpace = XmlUtils.getText(inInitElement);
			this.inputs = Argument.parse(textIgnoreSpace).toReceiverRef(language);
		}
		// Outs is parsed the same way as Ins.
		Element outInitElement = XmlUtils.getChild(ruleSetContent, "Outs");
		if(outInitElement!=null) {
			String textIgnoreSpace = XmlUtils.getText(outInitElement);
			this.outputs = Argument.parse(textIgnoreSpace).toReceiverRef(language);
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
