/*
 * Base for rule nodes built from an XML element. The constructor reads an optional Check child,
 * the scope, and a Signs child that yields the tags to add and the tags to remove. applyTo applies
 * those two sets to a caller's TagSet. Subclasses read their own pin children and then call
 * validate, which checks each pin against the scope through checkPin.
 */
package cn.com.solbevel;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class BaseNode extends AbstractRule implements ContextAware, Diff {
	private static final Logger log = Logger.getLogger(BaseNode.class);
	
	protected ContextFilter scope;
	protected TagSet inSigns;
	protected TagSet outSigns;
	protected Check check;

	@Override
	public void setScope(ContextFilter scope) {
		this.scope = scope;
	}

	/**
	 * The Check child is parsed before the scope is read. A missing Signs child leaves both sets
	 * as TagSet.EMPTY rather than null.
	 */
	public BaseNode(Element elem) {
		super(elem);
		Element element = XmlUtils.getChild(elem, "Check");
		if (element != null) {
			check = Check.parse(element, false);
		}
		XmlUtils.readScope(this, elem);
		Element signs = XmlUtils.getChild(elem, "Signs");
		if (signs != null) {
			// fromXml returns one pair: first holds the tags to add and second the tags to remove.
			NullSafePair pair = TagSet.fromXml(signs, getId());
			inSigns = (TagSet) pair.first;
			outSigns = (TagSet) pair.second;
		} else {
			inSigns = TagSet.EMPTY;
			outSigns = TagSet.EMPTY;
		}
	}

	@Override
	public boolean isBuiltIn() {
		return true;
	}
	
	@Override
	public ContextFilter getScope() {
		return scope;
	}
	
	@Override
	public Check getExtra() {
		return check;
	}
	
	public void setCheck(Check check) {
		this.check = check;
	}
	
	@Override
	public TagSet getPositive() {
		return inSigns;
	}
	
	@Override
	public TagSet getNegative() {
		return outSigns;
	}
	
	@Override
	public void applyTo(TagSet signs) {
		signs.addAll(getPositive());
		signs.removeAll(getNegative());
	}
	
	protected void validate() {}
	
	/**
	 * Logs errors but never throws. A this pin is an error when the scope lets static methods
	 * match. A return pin is an error when ret is false. When ret is false, pin is always
	 * dereferenced, so it must be non-null in that case.
	 */
	protected void checkPin(Argument pin, String name, boolean ret) {
		if (scope instanceof MethodFilter && ((MethodFilter) scope).allowsModifier(Modifier.STATIC) && pin.isThis()) {
			log.error(name + "错误的匹配this");
		}
		if (! ret && pin.isReturn()) {
			log.error(name + "错误的匹配return");
		}
	}

}
