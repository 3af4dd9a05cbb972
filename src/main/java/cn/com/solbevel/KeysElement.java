package cn.com.solbevel;

/**
 * Special access path segment standing for the keys of a value.
 *
 */
class KeysElement extends SpecialSegment{

	KeysElement() {
		super();
	}

	@Override
	public String toString() {
		return "{keys}";
	}

	private Object readResolve() {
		return ElementPath.KEYS;
	}

	@Override
	public boolean hasValue() {
		return false;
	}
	
	/**
	 * Carries no value, so the wildcard form is itself.
	 */
	@Override
	public Segment toWildcard() {
		return this;
	}
}
