/*
 * Joins a list of child checks with logical AND, using Condition.and, so an ALWAYS or NEVER
 * operand simplifies away rather than being wrapped.
 */
package cn.com.solbevel;

import java.util.List;

public class AndCheck extends CombinedExpr{

	
	protected AndCheck(List<Check> nodes) {
		super(nodes);
	}

	@Override
	protected Condition<TagSet> combine(Condition<TagSet> l, Condition<TagSet> r) {
		return l.and(r);
	}
	
	@Override
	public boolean equals(Object rhs)
    {
        return (super.equals(rhs) && rhs instanceof AndCheck);
    }

	@Override
    public int hashCode()
    {
        // Mixing the constant 1 into the parent hash gives AND checks their own hash, while equals
        // also requires the other object to be an AndCheck.
        return new HashBuilder(super.hashCode(), 39).appendInt(1).getHash();
    }

}
