/*
 * Named symbolic constant with a settable type. Equality and hash cover name and type, ordering
 * sorts by name then type, and other constant kinds are ordered by their ValueKind.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class SymbolicConstant implements ConstValue {

	@Override
	public Language getType() {
		return symbol;
	}

	/**
	 * The type takes part in equals and hashCode, so setting it changes how the constant hashes.
	 */
	@Override
	public void setType(Language symbol) {
		this.symbol = symbol;
	}

	public SymbolicConstant(String name) {
		super();
		this.name = name;
	}

	private final String name;

	private Language symbol;

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "SymbolicConstant [name=" + name + ", symbol=" + symbol + "]";
	}

	/**
	 * Case-insensitive match on the name, so a constant named "Red" matches "RED".
	 */
	@Override
	public boolean isNamed(String name) {
		return this.name.equalsIgnoreCase(name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SymbolicConstant other = (SymbolicConstant) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		return true;
	}

	/**
	 * Names compare case-sensitively here, unlike isNamed, so "Red" and "red" differ and are
	 * ordered by String.compareTo.
	 */
	public int compareWith(ConstValue vv) {
		if (vv instanceof SymbolicConstant) {
			SymbolicConstant that = (SymbolicConstant) vv;
			int ret = this.name.compareTo(that.name);
			if (ret == 0)
				ret = CompareUtils.compareNullable(this.symbol, that.symbol, -1);
			return ret;
		} else {
			return this.getKind().compareTo(vv.getKind());
		}
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.Symbolic;
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((ConstValue) o);
	}
}
