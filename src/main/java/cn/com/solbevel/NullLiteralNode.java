/*
 * Represents the null literal: its type is LiteralType.NULL, its text is "null", and a copy keeps
 * only the source location.
 */
package cn.com.solbevel;

/**
 * Package-private; code outside the package obtains one through LiteralNode.createNull.
 */
class NullLiteralNode extends LiteralNode {

	NullLiteralNode(LocationInfo scope) {
		super(scope);
	}
	
	@Override
	public String getStringValue() {
		// Renders as the text "null"; getNumber keeps the inherited null.
		return "null";
	}

    @Override
    public LiteralType getType() {
		return LiteralType.NULL;
	}

	@Override
	public LiteralNode copyValue() {
		return new NullLiteralNode(getSourceInfo());
	}
}
