/*
 * Passes a long value only when it is strictly less than the configured threshold.
 */
package cn.com.solbevel;

//小于测试  Filter模式
public class ValueLtCheck extends LongFilter{

	protected ValueLtCheck(String argument, long value) {
		super(argument, value);
	}

	//Filter模板方法
	@Override
	protected boolean matches(long value)
	{
		// Strict comparison: with a threshold of 10, the value 10 fails and 9 passes.
		return value < this.value;
	}
	
	@Override
	public boolean equals(Object rhs)
	{
		// The type check keeps a less-than check from equalling a greater-than check that has the
		// same argument and threshold.
		return (super.equals(rhs) && rhs instanceof ValueLtCheck);
	}

	@Override
	public int hashCode() {
		return new HashBuilder(super.hashCode(), 39).appendInt(1).getHash();
	}
	
}
