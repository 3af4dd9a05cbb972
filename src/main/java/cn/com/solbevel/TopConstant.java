/*
 * Gives the constant domain one top element, which sorts against other constants by kind.
 */
package cn.com.solbevel;

/**
 * Top value with no language: setType is ignored and getType is always null.
 */
public class TopConstant implements ConstValue {
	public final static TopConstant INSTANCE = new TopConstant();

	@Override
	public Language getType() {
		return null;
	}

	@Override
	public void setType(Language language) {

	}

	public TopConstant() {

	}

	@Override
	public String toString() {
		return "*top*";
	}

	/**
	 * Exact, case-sensitive match. A null name throws NullPointerException.
	 */
	@Override
	public boolean isNamed(String name) {
		return name.equals("*top*");
	}

	@Override
	public int hashCode() {
		// A fixed value is enough, because equality is by identity and INSTANCE is the shared
		// object.
		return 42;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the very same object is equal; a second instance made with the public constructor
		// is not equal to INSTANCE.
		if (obj == this)
			return true;
		return false;
	}

	public int compareWith(ConstValue vv) {
		if (vv instanceof TopConstant) {
			return 0;
		} else {
			// Against any other constant, the order is that of the two ValueKind values, with this
			// side always Unknown.
			return this.getKind().compareTo(vv.getKind());
		}
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.Unknown;
	}

	/**
	 * Deserialization returns the shared INSTANCE, so the identity-based equals still holds.
	 */
	private Object readResolve() {
		return INSTANCE;
	}

	@Override
	public int compareTo(Object o) {
		// An argument that is not a ConstValue throws ClassCastException.
		return compareWith((ConstValue) o);
	}
}
