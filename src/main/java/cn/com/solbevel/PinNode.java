/*
 * Method check that exposes input, output and extra pins through PinHolder. Both of its sign sets
 * are always TagSet.EMPTY.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class PinNode extends AbstractMethodCheck implements PinHolder {
	protected Argument inPin;
	protected Argument outPin;
	protected Argument extraPin;

    public Argument getExtraPin() {
        return extraPin;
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
	public TagSet getPositive() {
		return TagSet.EMPTY;
	}
	
	@Override
	public TagSet getNegative() {
		return TagSet.EMPTY;
	}

	public PinNode(Element elem, String idSuffix, MapDefinition container) {
	    // Passes the element, id suffix and container straight to AbstractMethodCheck.
	    super(elem, idSuffix, container);
    }

}
