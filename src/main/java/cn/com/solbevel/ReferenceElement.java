package cn.com.solbevel;

/**
 * Access path element written as "&amp;". Appending a wildcard directly after
 * it cancels both elements.
 *
 */
class ReferenceElement extends AbstractElement {

	ReferenceElement() {
		super();
	}

	@Override
	public String toString() {
		return "&";
	}
	
	/**
	 * Returns the singleton so identity checks against REFERENCE hold.
	 */
	private Object readResolve() {
		return ElementPath.REFERENCE;
	}
	
}
