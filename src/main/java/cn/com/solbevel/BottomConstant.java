/*
 * Constant of kind Unresolvable with no language, printed and named *bottom*, with one fixed hash
 * and an ordering that compareTo routes through compareWith.
 */
package cn.com.solbevel;

/**
 * Bottom value of kind Unresolvable with no language. setType is ignored.
 */
public class BottomConstant implements ConstValue {

	@Override
	public Language getType() {
		return null;
	}

	@Override
	public void setType(Language language) {
		
	}

	/**
	 * Instance that readResolve returns; the constructor is public, so more instances can exist.
	 */
	public static final BottomConstant INSTANCE = new BottomConstant();

	public BottomConstant() {

	}

	@Override
	public String toString() {
		return "*bottom*";
	}

	@Override
	public boolean isNamed(String name) {
		// Exact, case-sensitive match.
		return name.equals("*bottom*");
	}

	@Override
	public int hashCode() {
		return 27834;
	}

	/**
	 * Equality is by identity only, and all instances share one hash code.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		return false;
	}

	public int compareWith(ConstValue vv) {
		if (vv instanceof BottomConstant) {
			return 0;
		} else {
			// Any other value is ordered by kind alone, so a value of kind Unresolvable that is
			// not a BottomConstant compares as 0.
			return this.getKind().compareTo(vv.getKind());
		}
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.Unresolvable;
	}

	/**
	 * Deserialization yields INSTANCE, so the identity check in equals keeps holding.
	 */
	private Object readResolve() {
		return INSTANCE;
	}

	@Override
	public int compareTo(Object o) {
		// A non-ConstValue argument throws ClassCastException.
		return compareWith((ConstValue) o);
	}
}
