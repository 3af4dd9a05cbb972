/*
 * Scope with no state of its own; its ordering uses only the class name.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

class EnumScope implements Scope {

	@Override
	public String toString() {
		return "EnumScope";
	}

	public int compareScope(@NotNull Scope other) {
		if (this == other) {
			return 0;
		}

		int comp;

		// Two EnumScope instances always compare as equal because only class names are compared.
		// Any other scope class is ordered by its class name.
		if ((comp = CompareUtils.compare(getClass().getName(), other.getClass().getName(), 1)) != 0) {
			return comp;
		}

		return 0;
	}

	@Override
	public int compareTo(Scope o) {
		return compareScope(o);
	}
}
