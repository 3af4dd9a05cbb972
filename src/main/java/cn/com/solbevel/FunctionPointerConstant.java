/*
 * Constant that refers to a function, with a type set after construction. Equality and hash use
 * both type and function; ordering compares functions first, then types, and constants of other
 * kinds are ordered by their ValueKind.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class FunctionPointerConstant implements ConstValue {

	@Override
	public Language getType() {
		return symbol;
	}

	/**
	 * The type takes part in equals and hashCode, so changing it alters how an existing constant
	 * hashes.
	 */
	@Override
	public void setType(Language symbol) {
		this.symbol = symbol;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		result = prime * result + ((function == null) ? 0 : function.hashCode());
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
		FunctionPointerConstant other = (FunctionPointerConstant) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		if (function == null) {
			if (other.function != null)
				return false;
		} else if (!function.equals(other.function))
			return false;
		return true;
	}

	public FunctionPointerConstant(FunctionDescriptor fun) {
		super();
		this.function = fun;
	}

	private Language symbol;
	private final FunctionDescriptor function;

	public FunctionDescriptor getFunction() {
		return function;
	}

	/**
	 * Never matches a name, whatever the argument.
	 */
	@Override
	public boolean isNamed(String name) {
		return false;
	}

	@Override
	public String toString() {
		return function.toString();
	}

	/**
	 * Same-kind constants compare by function with ties broken by type; other kinds compare by
	 * ValueKind only.
	 */
	public int compareWith(ConstValue vv) {
		if (vv instanceof FunctionPointerConstant) {
			FunctionPointerConstant that = (FunctionPointerConstant) vv;
			int ret = this.function.compareTo(that.function);
			if (ret == 0)
				ret = CompareUtils.compareNullable(this.symbol, that.symbol, -1);
			return ret;
		} else {
			return this.getKind().compareTo(vv.getKind());
		}
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.FunctionPointer;
	}

	/**
	 * Casts its argument, so anything that is not a ConstValue throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareWith((ConstValue) o);
	}
}
