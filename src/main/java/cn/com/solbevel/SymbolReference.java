/*
 * Immutable value for a reference to a named symbol, holding the name, a location string and a
 * kind. Equality, hashing and ordering each look at these three fields, and any of them may be
 * null.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class SymbolReference implements Comparable {

	private final String name;

	private final String location;

	private final SourceLocation kind;

	/**
	 * @param name  Name of the symbol reference
	 */
	public SymbolReference(String name, String loc, SourceLocation type) {
		this.name = name;
		this.location = loc;
		this.kind = type;
	}

	/**
	 * The name of referenced symbol.
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * The location of the reference.
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * The kind of the reference.
	 * 
	 */
	public SourceLocation getKind() {
		return kind;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields contribute 0, so references whose fields are all null share one hash.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		return result;
	}

	/**
	 * The kind attribute is checked using {@link SourceLocation#isSameLocation}.
	 */
	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Classes must match exactly, so a subclass instance never equals a base instance, even
		// with identical fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SymbolReference other = (SymbolReference) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (kind == null) {
			if (other.kind != null) {
				return false;
			}
		} else if (!kind.isSameLocation(other.kind)) {
			return false;
		}
		if (location == null) {
			if (other.location != null) {
				return false;
			}
		} else if (!location.equals(other.location)) {
			return false;
		}
		return true;
	}

	public int compareRefs(SymbolReference o) {
		if (this == o) {
			return 0;
		}
		int r;
		// Orders by class name first, then by name, location and kind; the first nonzero
		// comparison decides.
		if ((r = CompareUtils.compare(this.getClass().getName(), o.getClass().getName(), 1)) != 0) {
			return r;
		}
		SymbolReference ref = o;
		if ((r = CompareUtils.compare(this.name, ref.name, 1)) != 0) {
			return r;
		}
		if ((r = CompareUtils.compare(location, ref.location, 1)) != 0) {
			return r;
		}
		if ((r = CompareUtils.compare(kind, ref.kind, 1)) != 0) {
			return r;
		}
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		// An argument that is not a SymbolReference fails the cast with ClassCastException.
		return compareRefs((SymbolReference) o);
	}
}
