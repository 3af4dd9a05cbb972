/*
 * Passes a long value only when it is strictly greater than the configured threshold.
 */
package cn.com.solbevel;

public class ValueGtCheck extends LongFilter{
	
	protected ValueGtCheck(String argument, long value) {
		super(argument, value);
	}

	//LongFilter模板方法
	@Override
	protected boolean matches(long value)
	{
		// Strict comparison: with a threshold of 10, the value 10 fails and 11 passes.
		return value > this.value;
	}
	
	@Override
	public boolean equals(Object rhs)
	{
		return (super.equals(rhs) && rhs instanceof ValueGtCheck);
	}
	
	@Override
	public int hashCode() {
		// The constant 2 keeps the hash apart from ValueLtCheck, which appends 1.
		return new HashBuilder(super.hashCode(), 39).appendInt(2).getHash();
	}
}
