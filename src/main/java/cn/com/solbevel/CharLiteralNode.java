/*
 * A literal node holding one char value. It gives that value as a string, as a number, or as a raw
 * char, and it can be copied with the same source info. Negation is refused.
 */
package cn.com.solbevel;

public class CharLiteralNode extends LiteralNode {

	private char value;
	
	CharLiteralNode(LocationInfo scope, char value) {
		super(scope);
		this.value = value;
	}
	
	@Override
	public String getStringValue() {
		// A one-character string, such as "A" for 'A'.
		return Character.toString(value);
	}

    @Override
    public LiteralType getType() {
		return LiteralType.CHAR;
	}

	@Override
	public Number getNumber() {
		// The char's UTF-16 code unit as an int; for example, 'A' gives 65.
		return (int) value;
	}
	
	@Override
	public void negate() {
		// Character literals cannot be negated.
		throw new UnsupportedOperationException();
	}

	public char charValue() {
		return value;
	}
	
	@Override
	public LiteralNode copyValue() {
		// The copy shares the source info and holds the same char.
		return new CharLiteralNode(getSourceInfo(), value);
	}
	

}
