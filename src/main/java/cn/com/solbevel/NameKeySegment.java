/*
 * Path segment keyed by a constant name, written as ['name'] in paths and [#'name'] for display.
 * Equality and hashing follow the name. Resolving steps from an array type to its element type.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public final class NameKeySegment extends PathSegment {
	public final ConstValue name;

	public NameKeySegment(ConstValue name){
		this.name = name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && isSameName((NameKeySegment)other);
	}

	public boolean isSameName(NameKeySegment other) {
		return name.equals(other.name);
	}

	@Override
	public String toDisplay() {
		return "[#'"+ name +"']";
	}

	@Override
	public String toPath() {
		return "['"+ name +"']";
	}

	@Override
	public String toString() {
		return "['"+ name +"']";
	}

	@Override
	public TypeRef resolve(TypeRef base) {
		base = ExpressionNames.unwrapType(base);
		// Null on a non-array base makes resolveSteps stop and return null for the whole path.
		if (!(base instanceof ArrayTypeBase)) return null;
		return ((ArrayTypeBase)base).getElement();
	}

	@Override
	public int compareTo(@NotNull Object other){
		// Equal segments compare as 0; other NameKeySegments are ordered by name; any other argument gives 1.
		if (equals(other)) return 0;
		if (other instanceof NameKeySegment) {
			NameKeySegment seg = (NameKeySegment)other;
			// Names are compared by their string form. When two different names print alike, their
			// hash codes decide, so unequal segments do not order as 0.
			int c = String.valueOf(name).compareTo(String.valueOf(seg.name));
			if (c != 0) return c;
			return Integer.compare(hashCode(), seg.hashCode());
		}
		return 1;
	}

	public int compareToSegment(PathSegment other) {
		return compareTo(other);
	}
}
