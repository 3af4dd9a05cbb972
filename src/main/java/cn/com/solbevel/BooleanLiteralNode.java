/*
 * Literal syntax node for true or false that exposes the value as text, as a number and as a truth
 * test; copyValue gives an independent node at the same source position.
 */
package cn.com.solbevel;

public class BooleanLiteralNode extends LiteralNode {

	private boolean value;
	
	BooleanLiteralNode(LocationInfo scope, boolean value) {
		super(scope);
		this.value = value;
	}
	
	@Override
	public String getStringValue() {
		return Boolean.toString(value);
	}

    @Override
    public LiteralType getType() {
		return LiteralType.BOOLEAN;
	}

	@Override
	public Number getNumber() {
		// Maps true to 1 and false to 0.
		return new Integer( (value ? 1 : 0) );
	}
	
    public boolean getBoolean() {
    	return value;
    }
    
	@Override
	public void negate() {
		// Always throws, so code that negates literals must handle the boolean case separately.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isTrueValue() {
		return value;
	}
	
	@Override
	public LiteralNode copyValue() {
		return new BooleanLiteralNode(getSourceInfo(), value);
	}

	@Override
	public boolean isNonZero() {
		// Non-zero exactly when true, matching getNumber.
		return value;
	}
}
