/*
 * Root value naming one receiver type, created by CallTargetResolver. Equality and hash depend
 * only on the target, so two nodes with equal targets are equal whatever their owner; toString
 * wraps the target in brackets.
 */
package cn.com.solbevel;

final class ObjectTarget extends RootNode
{
	public final ReceiverType target;
	final CallTargetResolver owner;
	
	public ObjectTarget(CallTargetResolver owner, ReceiverType target)
	{
		super(owner);
		this.owner = owner;
		this.target = target;
	}

	@Override
	public boolean equals(Object o)
	{
    	if(this == o) 
    		return true;
    	if(o == null || getClass() != o.getClass()) 
    		return false;

    	ObjectTarget other = (ObjectTarget)o;

    	return this.target.equals(other.target);
	}
	
	@Override 
	public int hashCode()
	{
    	return target.hashCode();
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("[").append(target).append("]").toString();
	}
	
}
