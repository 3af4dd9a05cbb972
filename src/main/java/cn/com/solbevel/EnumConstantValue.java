/*
 * Models an enumerator value as its enum type and name, plus a mutable symbol and an optional set
 * of candidates. The symbol is set through setResolvedSymbol or setType. Equality, hashing and
 * ordering read the type through String.valueOf, so a null type compares as the text "null". copy
 * hands the same candidate set reference to the new value, so the original and the copy see one
 * set.
 */
package cn.com.solbevel;

import java.util.Objects;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

/**
 * An enumerator of an enum type, such as CipherMode.ECB. Equality, hashing and ordering use the
 * enum type's name, the enumerator's name and the resolved symbol.
 */
public class EnumConstantValue implements ConstValue {

	private final TypeRef enumType;

	private final String enumeratorName;

	/**
	 * Mutable, yet part of equals, hashCode and compareWith, so setting it while the value sits in
	 * a hashed collection changes its hash.
	 */
	private Language symbol;

	/** Other enumerators the value may stand for; null when it stands for itself alone. */
	private Set<EnumConstantValue> candidates;

	public EnumConstantValue(TypeRef enumType, String enumeratorName) {
		this.enumType = enumType;
		this.enumeratorName = enumeratorName;
	}

	public TypeRef getEnumType() {
		return enumType;
	}

	public String getEnumeratorName() {
		return enumeratorName;
	}

	public Set<EnumConstantValue> getCandidates() {
		return candidates;
	}

	public EnumConstantValue copy() {
		EnumConstantValue copy = new EnumConstantValue(enumType, enumeratorName);
		// The symbol is carried over so that the copy equals the original.
		copy.symbol = symbol;
		copy.candidates = candidates;
		return copy;
	}

	/** The symbol that the value was read through. */
	public void setResolvedSymbol(Language symbol) {
		this.symbol = symbol;
	}

	/**
	 * getType and setType read and write the same field as setResolvedSymbol.
	 */
	@Override
	public Language getType() {
		return symbol;
	}

	@Override
	public void setType(Language symbol) {
		this.symbol = symbol;
	}

	/**
	 * Case-insensitive match against the enumerator's name.
	 */
	@Override
	public boolean isNamed(String name) {
		// For example, "ecb" matches an enumerator named ECB, while equals and compareWith stay
		// case-sensitive.
		return enumeratorName.equalsIgnoreCase(name);
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.Enum;
	}

	@Override
	public int hashCode() {
		// String.valueOf keeps the hash defined when enumType is null.
		return Objects.hash(String.valueOf(enumType), enumeratorName, symbol);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EnumConstantValue))
			return false;
		EnumConstantValue that = (EnumConstantValue) obj;
		// Candidates are not compared, so two values that differ only in their candidates are
		// equal.
		return String.valueOf(enumType).equals(String.valueOf(that.enumType))
				&& enumeratorName.equals(that.enumeratorName) && Objects.equals(symbol, that.symbol);
	}

	@Override
	public String toString() {
		return enumType + "." + enumeratorName;
	}

	/**
	 * Orders by enum type, then enumerator, then symbol. Other kinds are ordered by ValueKind.
	 */
	public int compareWith(ConstValue vv) {
		if (!(vv instanceof EnumConstantValue))
			return this.getKind().compareTo(vv.getKind());
		EnumConstantValue that = (EnumConstantValue) vv;
		// Types are compared as text; for example, "A.Mode" sorts before "B.Mode" whatever the
		// enumerator names are.
		int ret = String.valueOf(enumType).compareTo(String.valueOf(that.enumType));
		if (ret == 0)
			ret = enumeratorName.compareTo(that.enumeratorName);
		if (ret == 0)
			ret = CompareUtils.compareNullable(this.symbol, that.symbol, -1);
		return ret;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when o is not a ConstValue.
		return compareWith((ConstValue) o);
	}
}
