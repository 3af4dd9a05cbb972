/*
 * Builds a hash step by step: each append multiplies the running value by the multiplier and then
 * adds the new element's hash. The order of appends changes the result, and int overflow wraps
 * silently.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.Collection;

public class HashBuilder {
	
	private int hash;
	
	private final int multiplier;
	
	public HashBuilder(int initHash, int multiplier) {
		this.hash = initHash;
		this.multiplier = multiplier;
	}
	
	/**
	 * Every primitive append ends here through appendInt, so boxed values also pass through
	 * CollectionHelper.hashOf.
	 */
	public HashBuilder append(Object key) {
		hash *= multiplier;
		hash += CollectionHelper.hashOf(key);
		return this;
	}
	
	public HashBuilder appendBoolean(boolean b) {
		appendInt(b ? 1 : 0);
		return this;
	}

	public HashBuilder appendInt(int i) {
		append(i);
		return this;
	}

	public HashBuilder appendByte(byte b) {
		appendInt((int)b);
		return this;
	}

	public HashBuilder appendChar(char c) {
		appendInt((int)c);
		return this;
	}

	public HashBuilder appendShort(short s) {
		appendInt((int)s);
		return this;
	}

	public HashBuilder appendLong(long l) {
		// Folds the high 32 bits onto the low 32 before appending; for example 1L<<32 becomes 1.
		appendInt((int)(l ^ (l >>> 32)));
		return this;
	}

	public HashBuilder appendFloat(float f) {
		appendInt(Float.floatToIntBits(f));
		return this;
	}

	public HashBuilder appendDouble(double d) {
		// Uses the raw bit pattern, so the long fold applies to it.
		appendLong(Double.doubleToLongBits(d));
		return this;
	}

	public <T> HashBuilder appendArray(T[] array) {
		appendInt(Arrays.hashCode(array));
		return this;
	}
	
	/**
	 * A null collection adds nothing; each element is appended on its own, unlike appendArray,
	 * which appends one combined value.
	 */
	public <T> HashBuilder appendCollection(Collection<T> list) {
		if (null != list) {
			for (T item : list) {
				append(item);
			}
		}
		return this;
	}

	/** Returns the computed hash value */
	public int getHash() {
		return hash;
	}
	
	@Override
	public int hashCode() {
		ProjectLogger.fine(20641, new Object[0]);
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HashBuilder other = (HashBuilder) obj;
		if (hash != other.hash)
			return false;
		if (multiplier != other.multiplier)
			return false;
		return true;
	}
}
