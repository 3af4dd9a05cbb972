package cn.com.solbevel;

/**
 * Special access path segment marking a lazy element.
 *
 */
class LazyElement extends SpecialSegment {
	LazyElement() {
		super();
	}

	@Override
	public String toString() {
		return "[/lazy/]";
	}

	private Object readResolve() {
		return ElementPath.LAZY;
	}

	@Override
	public boolean hasValue() {
		return true;
	}

	/**
	 * Reports a value, yet has no wildcard form and returns null.
	 */
	@Override
	public Segment toWildcard() {
		return null;
	}
	
}
