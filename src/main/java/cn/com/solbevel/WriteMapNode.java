/*
 * Map method that writes into a map. Its id suffix is "/S" plus the index, its accessor is a
 * PutAccess, data flows from the value argument into the map argument, and it is single-valued.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

class WriteMapNode extends MapMethod {
	
	WriteMapNode(Element elem, int index, MapDefinition container) {
		super(elem, "/S" + index, container);
	}

	@Override
	protected void validateArgs() {
		if (getMapArg().isReturn()) {
			getContext().logError(getMapArg().toString(), "MapArg");
		}
		if (getKeyArg().isReturn()) {
			getContext().logError(getKeyArg().toString(), "KeyArg");
		}
		if (getValueArg().isReturn()) {
			getContext().logError(getValueArg().toString(), "ValueArg");
		}
	}

	@Override
	public boolean isSingleValued() {
		return true;
	}

	@Override
	public FieldAccess getAccessor() {
		return new PutAccess(this);
	}

	@Override
	public Argument getSourceArg() {
		return getValueArg();
	}

	@Override
	public Argument getResultArg() {
		return getMapArg();
	}

}
