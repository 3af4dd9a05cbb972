/*
 * Holds a float literal in the tree; its value can be negated in place and copied.
 */
package cn.com.solbevel;

public class FloatLiteralNode extends LiteralNode {
	
	private float value;
	
	FloatLiteralNode(LocationInfo scope, float value) {
		super(scope);
		this.value = value;
	}
	
	@Override
	public String getStringValue() {
		// For 1.5f this gives "1.5", and for 1e10f it gives "1.0E10".
		return Float.toString(value);
	}

    @Override
    public LiteralType getType() {
		return LiteralType.FLOAT;
	}

	@Override
	public Number getNumber() {
		// A new boxed Float is created on each call.
		return new Float(value);
	}
	
	@Override
	public void negate() {
		// Negates in place, so only this node changes. Negating 0.0f gives -0.0f.
		value = -value;
	}

	public float floatValue() {
		return value;
	}
	
	@Override
	public LiteralNode copyValue() {
		// The copy takes the current value, so a node that was negated first copies as negative.
		return new FloatLiteralNode(getSourceInfo(), value);
	}
}
