/*
 * Wraps a double value with an optional language symbol set after construction, and defines
 * equality, hashing, name matching and ordering on it.
 */
package cn.com.solbevel;

import java.util.Objects;

import cn.com.solbevel.util.CompareUtils;

/**
 * The value of a float or double literal.
 */
public class FloatingPointConstant implements ConstValue {

	private Language symbol;
	private final double value;

	public FloatingPointConstant(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	@Override
	public Language getType() {
		return symbol;
	}

	@Override
	public void setType(Language symbol) {
		this.symbol = symbol;
	}

	/**
	 * Only a numeric name of an equal value matches.
	 */
	@Override
	public boolean isNamed(String name) {
		try {
			// A name such as "1" or "1.0" matches the value 1.0; NaN never matches, since == is
			// false for it.
			return this.value == Double.parseDouble(name);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.FloatingPoint;
	}

	@Override
	public boolean equals(Object obj) {
		// Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, unlike ==.
		return obj instanceof FloatingPointConstant && Double.compare(value, ((FloatingPointConstant) obj).value) == 0
				&& Objects.equals(symbol, ((FloatingPointConstant) obj).symbol);
	}

	@Override
	public int hashCode() {
		// Hashes the value only; objects that are equal under equals have equal values, so their
		// hashes agree.
		return Double.hashCode(value);
	}

	@Override
	public String toString() {
		return "FloatingPointConstant [value=" + value + ", symbol=" + symbol + "]";
	}

	/**
	 * Orders numerically, then by language. Other kinds are ordered by ValueKind.
	 */
	@Override
	public int compareTo(Object o) {
		// o must be a ConstValue, or the cast throws ClassCastException.
		ConstValue vv = (ConstValue) o;
		if (vv instanceof FloatingPointConstant) {
			int ret = Double.compare(this.value, ((FloatingPointConstant) vv).value);
			return ret != 0 ? ret : CompareUtils.compareNullable(this.symbol, ((FloatingPointConstant) vv).symbol, -1);
		}
		return this.getKind().compareTo(vv.getKind());
	}
}
