/*
 * String constant with a settable type. equals and hashCode look only at the string, while
 * compareWith breaks ties on the type, so two equal constants can still compare as nonzero.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class StringConst implements ConstValue {

	@Override
	public Language getType() {
		return symbol;
	}

	@Override
	public void setType(Language symbol) {
		this.symbol = symbol;
	}

	public StringConst(String value) {
		super();
		this.value = value;
	}

	private final String value;

	private Language symbol;

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "StringConstant [value=" + value + ", symbol=" + symbol + "]";
	}

	/**
	 * Case-insensitive match of the whole value: "Abc" matches "aBC".
	 */
	@Override
	public boolean isNamed(String name) {
		return value.equalsIgnoreCase(name);
	}

	@Override
	public boolean equals(Object obj) {
		// Uses instanceof rather than an exact class check; a null argument yields false.
		return obj instanceof StringConst && value.equals(((StringConst) obj).value);
	}

	public int compareWith(ConstValue vv) {
		if (vv instanceof StringConst) {
			StringConst that = (StringConst) vv;
			int ret = this.value.compareTo(that.value);
			if (ret == 0)
				ret = CompareUtils.compareNullable(this.symbol, that.symbol, -1);
			return ret;
		} else {
			return this.getKind().compareTo(vv.getKind());
		}
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.String;
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((ConstValue) o);
	}
}
