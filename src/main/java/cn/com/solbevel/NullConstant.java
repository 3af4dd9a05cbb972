/*
 * The null constant, told apart only by its settable type: equality, hash and same-kind ordering
 * all depend on the type alone, and other constant kinds are ordered by ValueKind.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class NullConstant implements ConstValue {
	public static final NullConstant INSTANCE = new NullConstant();

	@Override
	public Language getType() {
		return symbol;
	}

	@Override
	public void setType(Language language) {
		this.symbol = language;
	}

	public NullConstant() {
	}

	@Override
	public String toString() {
		return "NullConstant [symbol=" + symbol + "]";
	}

	/**
	 * Matches "null" in any letter case, such as "NULL".
	 */
	@Override
	public boolean isNamed(String name) {
		return "null".equalsIgnoreCase(name);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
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
		NullConstant other = (NullConstant) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		return true;
	}

	public int compareWith(ConstValue vv) {
		if (vv instanceof NullConstant) {
			NullConstant that = (NullConstant) vv;
			int ret = CompareUtils.compareNullable(this.symbol, that.symbol, -1);
			return ret;
		} else {
			return this.getKind().compareTo(vv.getKind());
		}
	}


	@Override
	public ValueKind getKind() {
		return ValueKind.Null;
	}

	/**
	 * When Java serialization reads an instance of a serializable class, this replaces it with the
	 * shared INSTANCE, so the type that was read is not kept.
	 */
	private Object readResolve() {
		return INSTANCE;
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((ConstValue) o);
	}
	
	private Language symbol;
}
