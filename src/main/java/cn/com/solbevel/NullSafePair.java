package cn.com.solbevel;

import java.io.Serializable;

import cn.com.solbevel.util.CompareUtils;

/** An immutable pair of objects of the same type, compared by value.
 * <p>
 * Either item may be null.
 */
public final class NullSafePair<T> implements Serializable {

	/** first item in pair */
	public final T first;
	/** second item in pair */
	public final T second;

	/**
	 * Sole constructor.
	 *
	 * @param f first item in pair.
	 * @param s second item in pair.
	 */
	public NullSafePair(T f, T s) {
		this.first = f;
		this.second = s;
	}

	public static <T> NullSafePair<T> of(T f, T s) {
		return new NullSafePair<T>(f,s);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";  //NON-NLS
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof NullSafePair<?>) {
			// The cast is unchecked; sameAs only tests equality of the items, so the type argument
			// is never relied on.
			return sameAs((NullSafePair<T>)o);
		}
		return false;
	}
	
	/**
	 * other must not be null.
	 */
	public boolean sameAs(NullSafePair<T> other) {
		return CompareUtils.isEqual(first, other.first) && CompareUtils.isEqual(second, other.second);
	}

	@Override
	public int hashCode() {
		// Equal pairs give equal hashes. XOR ignores order, so (a, b) and (b, a) hash alike, and
		// null items add nothing.
		int hash = 0;
		if (first != null) {
			hash ^= first.hashCode();
		}
		if (second != null) {
			hash ^= second.hashCode();
		}
		return hash;
	}
}
