/*
 * Root value holding one constant value for an ExpressionValueAnalyzer. Equality and hash depend
 * only on that value, so nodes with equal values are equal whatever their owner; toString wraps
 * the value in brackets.
 */
package cn.com.solbevel;

final class VariableTarget extends RootNode
{
	public final ConstValue variable;
	final ExpressionValueAnalyzer owner;
	
	public VariableTarget(ExpressionValueAnalyzer owner, ConstValue variable)
	{
		super(owner);
		this.owner = owner;
		this.variable = variable;
	}

	@Override
	public boolean equals(Object o)
	{
    	if(this == o) 
    		return true;
    	if(o == null || getClass() != o.getClass()) 
    		return false;

    	VariableTarget other = (VariableTarget)o;

    	return this.variable.equals(other.variable);
	}
	
	@Override 
	public int hashCode()
	{
    	return variable.hashCode();
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("[").append(variable).append("]").toString();
	}
	
}
