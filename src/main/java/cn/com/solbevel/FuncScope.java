/*
 * File scope narrowed to a named function. The parent checks the file first, then the function
 * name is checked; a null function name is allowed in equality, hashing and ordering.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class FuncScope extends FileScope {

	protected String function;

	public FuncScope() {
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public FuncScope(cn.com.solbevel.util.SourceFileBase file, String function) {
		super(file);
		this.function = function;
	}

	@Override
	public String toString() {
		return "Func: " + function;
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;

		// A plain FileScope with the same file equals this one only when this function name is
		// null.
		if (!(o instanceof FuncScope)) {
			return function == null;
		}

		FuncScope fs = (FuncScope)o;

		if (function == null) {
			return fs.function == null;
		}
		else {
			return fs.function != null && function.equals(fs.function);
		}
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		if (function != null) {
			// A null function name leaves the file hash unchanged, so it matches the plain
			// FileScope it can equal.
			hash = (hash * 23) + function.hashCode();
		}
		return hash;
	}

	@Override
	public int compareScope(@NotNull Scope other) {
		if (this == other) {
			return 0;
		}
		int comp;
		if ((comp = super.compareScope(other)) != 0) {
			return comp;
		}

		// The parent has already matched class names, so other is a FuncScope here.
		FuncScope fs = (FuncScope) other;
		if ((comp = CompareUtils.compare(function, fs.function, 1)) != 0) {
			return comp;
		}
		return 0;
	}
}
