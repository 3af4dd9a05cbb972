/*
 * Singleton TypeModel standing for a type that could not be determined. Every method answers with
 * INSTANCE or a fixed string whatever its argument, so no map passed to substitute and no root
 * passed to rebase is ever read.
 */
package cn.com.solbevel;

import java.util.Map;

/**
 * 表示一个未知的类型
 */
public class UnknownTypeModel extends TypeModel {
	/**
	 * Private constructor: INSTANCE is the only value, and equality falls back to identity.
	 */
	private UnknownTypeModel() {
	}

	public static final UnknownTypeModel INSTANCE = new UnknownTypeModel();

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		return this;
	}

	@Override
	public TypeArgument toArgument() {
		// Rendered as the "?" argument, the same mark toString wraps in braces.
		return TypeArgument.of("?");
	}

	@Override
	public String toString() {
		return "{?}";
	}

	@Override
	protected TypeModel rebase(TypeModel newRoot) {
		return this;
	}

	@Override
	public TypeModel getElementType() {
		// Unknown stays unknown; simplifying, substituting and rebasing all return the singleton.
		return this;
	}

	@Override
	public String toSourceString() {
		return "<Unknown Type>";
	}
}
