package cn.com.solbevel;

import java.util.Map;

public abstract class UnaryType extends TypeRef {
	public final TypeRef inner;

	UnaryType(TypeRef inner) {
		this.inner = inner;
	}

	@Override
	public TypeArgument toArgument() {
		// Delegates to the inner type, so the wrapper itself adds nothing to the argument.
		return inner.toArgument();
	}

	@Override
	public TypeRef substitute(Map<String, TypeRef> assigned) {
		// No-op by default; subclasses such as PointerType3 override this.
		return this;
	}

	@Override
	protected TypeRef rebase(TypeRef newRoot) {
		return inner.rebase(newRoot).asPointer();
	}

	public TypeRef getInner() {
		return inner;
	}
}
