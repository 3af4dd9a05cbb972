/*
 * Models a pointer as a wrapper around one pointee type. Printing appends a star, and
 * substitution, rebasing and element lookup all act on the pointee and then wrap the result again
 * through asPointer.
 */
package cn.com.solbevel;

import java.util.Map;

public class PointerTypeModel extends UnaryType {
	public PointerTypeModel(TypeModel inner) {
		super(inner);
	}

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		// Substitutes the pointee first, then wraps the result as a pointer again.
		return this.inner.substitute(assigned).asPointer();
	}

	@Override
	public String toString() {
		return inner.toString() + "*";
	}

	@Override
	public boolean equals(Object obj) {
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// pointer.
		if (obj == null || !this.getClass().equals(obj.getClass())) {
			return false;
		}
		return sameAs((PointerTypeModel) obj);
	}

	public boolean sameAs(PointerTypeModel p) {
		// The pointee is compared by reference.
		if (inner == p.inner)
			return true;
		return false;
	}

	public PointerTypeModel simplified() {
		// Example: for a pointee whose element type is E, the result is a pointer to E rather than
		// a pointer to the pointee.
		return inner.getElementType().asPointer();
	}

	@Override
	public int hashCode() {
		// The offset keeps a pointer's hash apart from its pointee's hash.
		return 0x1146AB3D + inner.hashCode();
	}

	@Override
	protected TypeModel rebase(TypeModel newRoot) {
		return inner.rebase(newRoot).asPointer();
	}

	@Override
	public String toSourceString() {
		return inner.toSourceString() + "*";
	}

	@Override
	public TypeModel getElementType() {
		return simplified();
	}
}
