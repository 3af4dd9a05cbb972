/*
 * A long-valued literal node; its text, number and copy all come from one mutable field, which
 * negate changes in place.
 */
package cn.com.solbevel;

public class LongLiteralNode extends LiteralNode {
	private long value;
	
	LongLiteralNode(LocationInfo scope, long value) {
		super(scope);
		this.value = value;
	}
	
	@Override
	public String getStringValue() {
		return Long.toString(value);
	}

    @Override
    public LiteralType getType() {
		return LiteralType.LONG;
	}

	@Override
	public Number getNumber() {
		return value;
	}
	
	@Override
	public void negate() {
		// Negates in place, with wrap: Long.MIN_VALUE stays unchanged.
		value = -value;
	}
	
	public long longValue() {
		return value;
	}

	@Override
	public LiteralNode copyValue() {
		// The copy takes the current value and source info, so a node that has been negated copies
		// as negated.
		return new LongLiteralNode(getSourceInfo(), value);
	}
	
	@Override
	public boolean isNonZero() {
		// Any nonzero value, negative included, counts as non-zero.
		return value != 0L ? true : false;
	}
}
