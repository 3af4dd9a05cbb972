/*
 * Integer constant stored as a long, with a settable type. Equality and hash cover both value and
 * type; ordering is numeric, then by type, and other constant kinds are ordered by ValueKind.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class IntegerConstant implements ConstValue {
	public final static IntegerConstant ZERO = new IntegerConstant(0);
	public final static IntegerConstant ONE = new IntegerConstant(1);

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		// Folds the high 32 bits onto the low ones, as Long.hashCode does, so the high bits also
		// affect the hash.
		result = prime * result + (int) (value ^ (value >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IntegerConstant other = (IntegerConstant) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		if (value != other.value)
			return false;
		return true;
	}

	private Language symbol;
	private final long value;

	@Override
	public Language getType() {
		return symbol;
	}

	@Override
	public void setType(Language symbol) {
		this.symbol = symbol;
	}

	public IntegerConstant(long value) {
		this.value = value;
	}

	/**
	 * The int is widened, so new IntegerConstant(-1) holds the same value as new
	 * IntegerConstant(-1L).
	 */
	public IntegerConstant(int value) {
		super();
		this.value = (long) value;
	}

	/**
	 * Keeps only the low 32 bits: 4294967297L gives 1.
	 */
	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	@Override
	public String toString() {
		return "IntegerConstant [value=" + value + ", symbol=" + symbol + "]";
	}

	/**
	 * A decimal name matches the equal value, so "7" matches 7. A name that does not parse matches
	 * only when it is "true" in any letter case and the value is nonzero, so "TRUE" matches 7 and
	 * "false" matches nothing.
	 */
	@Override
	public boolean isNamed(String name) {
		try {
			if (this.value == Long.parseLong(name))
				return true;
			else
				return false;
		} catch (NumberFormatException e) {
			if ("true".equalsIgnoreCase(name) && this.value != 0)
				return true;
			else
				return false;
		}
	}

	public int compareWith(ConstValue vv) {
		if (vv instanceof IntegerConstant) {
			IntegerConstant that = (IntegerConstant) vv;
			int ret = Long.compare(this.value, that.value);
			if (ret == 0)
				ret = CompareUtils.compareNullable(this.symbol, that.symbol, -1);
			return ret;
		} else {
			return this.getKind().compareTo(vv.getKind());
		}
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.Integer;
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((ConstValue) o);
	}
}
