/*
 * Map method that reads from a map. Its id suffix is "/R" plus the index, its accessor is a
 * GetAccess, and data flows from the map argument to the value argument. Validation logs an error
 * when the map or key argument is the return value.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

class ReadMapNode extends MapMethod {
	
	ReadMapNode(Element elem, int index, MapDefinition container) {
		// Index 3 gives the suffix "/R3".
		super(elem, "/R" + index, container);
	}

	@Override
	protected void validateArgs() {
		if (getMapArg().isReturn()) {
			getContext().logError(getMapArg().toString(), "MapArg");
		}
		if (getKeyArg().isReturn()) {
			getContext().logError(getKeyArg().toString(), "KeyArg");
		}
	}

	@Override
	public boolean isIterable() {
		return true;
	}

	@Override
	public FieldAccess getAccessor() {
		return new GetAccess(this);
	}

	@Override
	public Argument getSourceArg() {
		return getMapArg();
	}

	@Override
	public Argument getResultArg() {
		return getValueArg();
	}

}
