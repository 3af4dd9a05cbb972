/*
 * The "*" path segment. Resolving a pointer whose target is canonically an array steps to that
 * array; any other base is returned unchanged. It orders equal to another wildcard and after
 * anything else.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public final class WildcardSegment extends NamedOperator {
	WildcardSegment() {
		super("*");
	}

	@Override
	public TypeRef resolve(TypeRef base) {
		if (base instanceof PointerTypeRef && ((PointerTypeRef)base).getTarget().getCanonical() instanceof ArrayType) {
			return ((PointerTypeRef)base).getTarget();
		} else {
			return base;
		}
	}

	@Override
	public int compareTo(@NotNull Object other){
		if( other instanceof WildcardSegment ){
			return 0;
		}
		else {
			return 1;
		}
	}

	public int compareToSegment(PathSegment other) {
		return compareTo(other);
	}
}
