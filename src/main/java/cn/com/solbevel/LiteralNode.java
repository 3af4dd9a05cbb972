/*
 * Abstract base for constant nodes, with static factories that build each concrete literal kind
 * either without a location or with a given one. Literals are leaves, so appendChild always
 * throws. Subclasses supply getStringValue, getType and copyValue. Unless overridden, the value
 * queries isTrueValue, getNumber and isNonZero return false, null and false, and negate throws.
 * Cloning takes the subclass's copy from copyValue and then applies copyFieldsTo.
 */
package cn.com.solbevel;

public abstract class LiteralNode extends AnnotatedNode {
	
	/**
	 * Passes a null location. Because it is private and the other constructor is package-private,
	 * subclasses must live in this package.
	 */
	private LiteralNode() {
		super((LocationInfo) null);
	}
	
	LiteralNode(LocationInfo scope) {
		super(scope);
	}
	
	/**
	 * The factory overloads without a location pass null as the location.
	 */
	public static StringLiteralNode createString(String value) {
		return new StringLiteralNode(null, value);
	}
	
	public static StringLiteralNode createString(LocationInfo scope, String value) {
		return new StringLiteralNode(scope, value);
	}
	
	public static CharLiteralNode createChar(char value) {
		return new CharLiteralNode(null, value);
	}
	
	public static CharLiteralNode createChar(LocationInfo scope, char value) {
		return new CharLiteralNode(scope, value);
	}
	
	public static BooleanLiteralNode createBoolean(boolean value) {
		return new BooleanLiteralNode(null, value);
	}
	
	public static BooleanLiteralNode createBoolean(LocationInfo scope, boolean value) {
		return new BooleanLiteralNode(scope, value);
	}
	
	public static IntLiteralNode createInt(int value) {
		return new IntLiteralNode(null, value);
	}
	
	public static IntLiteralNode createInt(LocationInfo scope, int value) {
		return new IntLiteralNode(scope, value);
	}
	
	public static LongLiteralNode createLong(long value) {
		return new LongLiteralNode(null, value);
	}
	
	public static LongLiteralNode createLong(LocationInfo scope, long value) {
		return new LongLiteralNode(scope, value);
	}
	
	public static FloatLiteralNode createFloat(float value) {
		return new FloatLiteralNode(null, value);
	}
	
	public static FloatLiteralNode createFloat(LocationInfo scope, float value) {
		return new FloatLiteralNode(scope, value);
	}
	
	public static DoubleLiteralNode createDouble(double value) {
		return new DoubleLiteralNode(null, value);
	}
	
	public static DoubleLiteralNode createDouble(LocationInfo scope, double value) {
		return new DoubleLiteralNode(scope, value);
	}

	public static NullLiteralNode createNull() {
		return new NullLiteralNode(null);
    }
	
	public static NullLiteralNode createNull(LocationInfo scope) {
		return new NullLiteralNode(scope);
    }
	
	public abstract String getStringValue();
	
	protected abstract LiteralNode copyValue();

	@Override
	protected SyntaxNode cloneNode(SyntaxNode clone) {
		// The concrete copy comes from the subclass's copyValue; copyFieldsTo then receives it
		// together with the clone argument.
		LiteralNode copy = copyValue();
		copyFieldsTo(clone, copy);
		return copy;
	}

	@Override
	protected void cloneChildren(SyntaxNode clone) {
		cloneAllChildren(clone);
	}

	@Override
	public <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P data) {
		return visitor.visit(this, data);
	}

	/**
	 * A null child throws NullPointerException from getClass instead of this RuntimeException.
	 */
	@Override
	public void appendChild(SyntaxNode child) {
		throw new RuntimeException("Invalid child node" + child.getClass().getName());
	}
	
	public abstract LiteralType getType();

	public boolean isTrueValue() {
		return false;
	}
	
	public Number getNumber() {
		return null;
	}
	
	public void negate() {
		throw new UnsupportedOperationException();
	}
	
	public boolean isNonZero() {
		return false;
	}
	
	/**
	 * Appends the subclass's string value to the inherited description.
	 */
	@Override
	public String toString() {
		return super.toString() + " value: " + getStringValue();
	}
	/**
	 * Property on a StringLiteralNode that takes precedence over the actual string length in
	 * getLength.
	 */
	public static final PropertyKey<Integer> STRING_LENGTH_KEY = new PropertyKey<Integer>("STRING_LENGTH");
}
