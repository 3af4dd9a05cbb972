package cn.com.solbevel;

import java.util.Map;

/**
 * 表示一个未知的类型
 */
public class UnknownType3 extends TypeModel {
	/**
	 * Private constructor: INSTANCE is the only value, and equality falls back to identity.
	 */
	private UnknownType3() {
	}

	public static final UnknownType3 INSTANCE = new UnknownType3();

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		return this;
	}

	@Override
	public TypeArgument toArgument() {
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
