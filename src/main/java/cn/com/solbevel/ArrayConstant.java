/*
 * Holds a constant list of values as one immutable value with an optional language tag, so
 * constant arrays can sit in hashed and sorted collections next to other ConstValue kinds.
 * Equality and hash use only the elements, while the ordering also breaks ties on the language, so
 * two arrays that differ only in language are equal yet compare as non-zero.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

import cn.com.solbevel.util.CompareUtils;

/**
 * A constant array or list: its elements in order. A null element is a value that is not known.
 */
public class ArrayConstant implements ConstValue {
	/**
	 * EMPTY is one shared instance, so a setType call on it is seen by every holder of EMPTY.
	 */
	public static final ArrayConstant EMPTY = new ArrayConstant(Collections.<ConstValue>emptyList());

	private final List<ConstValue> contents;

	/**
	 * Language tag; no constructor sets it, so it stays null until setType is called.
	 */
	private Language symbol;

	public ArrayConstant(List<ConstValue> contents) {
		// unmodifiableList wraps rather than copies, so later changes to the caller's list still
		// show through this view.
		this.contents = Collections.unmodifiableList(contents);
	}

	public List<ConstValue> getContents() {
		return contents;
	}

	public int size() {
		return contents.size();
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
	 * An array is named by no text; callers look into its elements.
	 */
	@Override
	public boolean isNamed(String name) {
		return false;
	}

	@Override
	public ValueKind getKind() {
		return ValueKind.Array;
	}

	@Override
	public int hashCode() {
		return contents.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ArrayConstant && contents.equals(((ArrayConstant) obj).contents);
	}

	/**
	 * Orders element by element, then by language. Other kinds are ordered by ValueKind.
	 */
	public int compareWith(ConstValue vv) {
		if (vv instanceof ArrayConstant) {
			ArrayConstant that = (ArrayConstant) vv;
			int ret = CompareUtils.compareList(this.contents, that.contents, -1, true);
			if (ret == 0)
				ret = CompareUtils.compareNullable(this.symbol, that.symbol, -1);
			return ret;
		} else {
			// Against another kind only the kinds are compared, so the elements never matter.
			return this.getKind().compareTo(vv.getKind());
		}
	}

	@Override
	public int compareTo(Object o) {
		// An argument that is not a ConstValue throws ClassCastException at the cast.
		return compareWith((ConstValue) o);
	}

	@Override
	public String toString() {
		return "ArrayConstant [contents=" + contents + ", symbol=" + symbol + "]";
	}
}
