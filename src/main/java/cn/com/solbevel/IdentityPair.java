package cn.com.solbevel;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * An immutable pair of potentially-null objects, compared with identity rather than equality.
 */
public final class IdentityPair<A,B> implements Serializable {
	/** first item in pair */
	public final A first;

	/** second item in pair */
	public final B second;

	/**
	 * Constructor.
	 *
	 * @param f first item in pair.
	 * @param s second item in pair.
	 */
	public IdentityPair(A f, B s) {
		this.first = f;
		this.second = s;
	}

	/**
	 * Construct from a map entry.
	 *
	 * @param e entry data can be read from.
	 */
	public IdentityPair(Map.Entry<? extends A, ? extends B> e) {
		// e must not be null; its key and value are each read once.
		this(e.getKey(), e.getValue());
	}

	/**
	 * Construct with inference on the generic types.
	 *
	 * @param first first item in pair.
	 * @param second second item in pair.
	 * @return structure wrapping the pair of values.
	 */
	public static <A,B> IdentityPair<A,B> of(A first, B second) {
		return new IdentityPair<>(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";  //NON-NLS
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IdentityPair) {
			// Unchecked cast; sameAs only compares references, so the type arguments are never
			// relied on.
			return sameAs((IdentityPair<A,B>) o);
		}
		return false;
	}

	public boolean sameAs(IdentityPair<A,B> other) {
		// Reference comparison, so two equal but distinct strings do not match. other must not be
		// null.
		return first == other.first && second == other.second;
	}

	@Override
	public int hashCode() {
		// Identity hashes agree with the == test in sameAs. XOR ignores order, and null items add
		// nothing.
		int hash = 0;
		if (first != null) {
			hash ^= System.identityHashCode(first);
		}
		if (second != null) {
			hash ^= System.identityHashCode(second);
		}
		return hash;
	}

	/**
	 * remove on the returned iterator passes through to iter.
	 */
	public static <A, B> Iterator<A> firsts(Iterator<IdentityPair<A, B>> iter) {
		return new KeyIterator(iter);
	}

	public static <A, B> Iterator<B> seconds(Iterator<IdentityPair<A, B>> iter) {
		return new ValueIterator(iter);
	}
}
