/*
 * A literal node holding a double that can be negated in place and copied along with its source
 * info.
 */
package cn.com.solbevel;

public class DoubleLiteralNode extends LiteralNode {
	
	private double value;
	
	DoubleLiteralNode(LocationInfo scope, double value) {
		super(scope);
		this.value = value;
	}
	
	@Override
	public String getStringValue() {
		// Uses the Double.toString form, for example 1.0E10 for ten billion.
		return Double.toString(value);
	}

    @Override
    public LiteralType getType() {
		return LiteralType.DOUBLE;
	}

	@Override
	public Number getNumber() {
		// A new boxed Double is created on each call.
		return new Double(value);
	}
	
	@Override
	public void negate() {
		// Negates in place, so only this node changes. Negating 0.0 gives -0.0.
		value = -value;
	}

	public double doubleValue() {
		return value;
	}
	
	@Override
	public LiteralNode copyValue() {
		// The copy keeps the same source info and takes the current value, which may already be
		// negated.
		return new DoubleLiteralNode(getSourceInfo(), value);
	}
}
