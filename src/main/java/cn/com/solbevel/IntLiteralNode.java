/*
 * Holds a mutable int literal. negate changes the value in place, while copyValue builds a new
 * node with the same value and source info, so negating the copy leaves the original unchanged.
 */
package cn.com.solbevel;

public class IntLiteralNode extends LiteralNode {

	private int value;
	
	IntLiteralNode(LocationInfo scope, int value) {
		super(scope);
		this.value = value;
	}
	
	@Override
	public String getStringValue() {
		// Negative values print with a leading minus, e.g. -5 gives "-5".
		return Integer.toString(value);
	}

    @Override
    public LiteralType getType() {
		return LiteralType.INT;
	}

	@Override
	public Number getNumber() {
		// The int is returned boxed as an Integer.
		return value;
	}
	
	@Override
	public void negate() {
		// Negates in place, with two's-complement wrap: Integer.MIN_VALUE (-2147483648) stays
		// -2147483648.
		value = -value;
	}
	
	public int intValue() {
		return value;
	}

	@Override
	public LiteralNode copyValue() {
		return new IntLiteralNode(getSourceInfo(), value);
	}

	@Override
	public boolean isNonZero() {
		// Used for truth tests, where any nonzero value, negative included, counts.
		return value != 0 ? true : false;
	}
}
