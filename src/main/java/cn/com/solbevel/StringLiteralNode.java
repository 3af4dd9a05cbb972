/*
 * A string literal node that holds its text as given. getStringValue and stringValue return the
 * same field, and getLength reports either that text's length or an override stored as a property.
 */
package cn.com.solbevel;

public class StringLiteralNode extends LiteralNode {

	/**
	 * May be null, since createString passes it through; getLength then reports 0.
	 */
	private String value;
	
	StringLiteralNode(LocationInfo scope, String value) {
		super(scope);
		this.value = value;
	}
	
	@Override
	public String getStringValue() {
		return value;
	}

    @Override
    public LiteralType getType() {
		return LiteralType.STRING;
	}

    public String stringValue() {
    	return value;
    }
    
	@Override
	public LiteralNode copyValue() {
		// The copy keeps the same source info and text.
		return new StringLiteralNode(getSourceInfo(), value);
	}
	
	/** you can cause this to return a string length other than what is
	 * currently the actual length via putting a STRING_LENGTH_KEY
	 * property on the string literal. */
	public int getLength() {
		// A non-null property always wins, even when it differs from value.length().
		if (getProperty(STRING_LENGTH_KEY) != null) {
			return getProperty(STRING_LENGTH_KEY);
		} else {
			// For example, abc gives 3 when no override is set.
			return value == null ? 0 : value.length();
		}
	}
}
