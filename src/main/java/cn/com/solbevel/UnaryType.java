/*
 * Base for types wrapping one inner type: argument conversion delegates to the inner type, and
 * rebasing rebases the inner type and then wraps the result with asPointer.
 */
package cn.com.solbevel;

import java.util.Map;

public abstract class UnaryType extends TypeModel {
	public final TypeModel inner;

	UnaryType(TypeModel inner) {
		this.inner = inner;
	}

	@Override
	public TypeArgument toArgument() {
		return inner.toArgument();
	}

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		// No-op by default; subclasses such as PointerTypeModel override this.
		return this;
	}

	@Override
	protected TypeModel rebase(TypeModel newRoot) {
		return inner.rebase(newRoot).asPointer();
	}

	public TypeModel getInner() {
		return inner;
	}
}
