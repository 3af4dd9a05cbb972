/*
 * Path segment for an indexing step keyed by a resolved expression. Equality and hashing follow
 * the key. Display prints literal keys as their text and other keys as source. Resolving goes from
 * an array type to its element type, or through a delegating type to its target.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public final class IndexSegment extends PathSegment {
	public final ResolvedType key;

	public IndexSegment(ResolvedType key) {
		this.key = key;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && isSameKey((IndexSegment)other);
	}

	public boolean isSameKey(IndexSegment other) {
		return key.equals(other.key);
	}

	@Override
	public String toDisplay() {
		if (key instanceof LiteralExpression) {
			return "["+((LiteralExpression)key).toText()+"]";
		} else {
			return "["+new SourcePrinter(key).toSource()+"]";
		}
	}

	@Override
	public String toPath() {
		return "["+new SourcePrinter(key).toSource()+"]";
	}

	@Override
	public String toString() {
		return toDisplay();
	}

	@Override
	public TypeRef resolve(TypeRef base) {
		base = ExpressionNames.unwrapType(base);
		if (base instanceof ArrayTypeBase) {
			return ((ArrayTypeBase)base).getElement();
		} else if (base instanceof DelegatingType) {
			return ((DelegatingType)base).getTarget();
		} else {
			return base;
		}
	}

	@Override
	public int compareTo(@NotNull Object other){
		// Any two index segments order as equal whatever their keys; against any other argument
		// this segment sorts first.
		if( other instanceof IndexSegment ){
			return 0;
		}
		else {
			return -1;
		}
	}

	public int compareToSegment(PathSegment other) {
		return compareTo(other);
	}

	public boolean isZeroIndex() {
		// True only for the literal 0 whose parent array type node has its flag set.
		if (key instanceof LongLiteral && ((LongLiteral)key).longValue() == 0 &&
				key.getParent() instanceof ArrayTypeNode &&
				((ArrayTypeNode)key.getParent()).isFlagSet())
			return true;
		return false;
	}
}
