package cn.com.solbevel;

/**
 * Marks arguments passed by reference, and arguments of calls, as holding unknown values.
 */
final class RefArgumentVisitor extends DefinitionTracker
{
	public RefArgumentVisitor(DefaultFlowBuilder builder, LoadSink<Location> ii)
	{
		super(builder, ii);
	}
	
	@Override
	protected void registerRemoval(AccessPath hp, Expression argument)
	{
		super.registerRemoval(hp, argument);

		// A ref argument's whole location becomes unknown through an empty path. A call argument
		// instead gets a wildcard appended, so [a, b] becomes [a, b, *] and only its contents
		// become unknown.
		if(argument.getParent() instanceof UnaryNode && ((UnaryNode)argument.getParent()).getSymbol() == Operator.REF)
		{
			// Declare unknown in the holder's spot!
			pending.assign(hp.location, new PathSegmentArrayHolder(new PathSegment[0]), new RefUnknownListener(this));
		}
		else if(argument.getParent() instanceof FunctionCall)
		{
			PathSegment[] path = new PathSegment[hp.path.length+1];

			System.arraycopy(hp.path, 0, path, 0, hp.path.length);

			// A call could return anything, so set an unknown node array as a defined field!
			path[hp.path.length] = PathSegment.WILDCARD;
			
			pending.assign(hp.location, new PathSegmentArrayHolder(path), new CallUnknownListener(this));
		}
	}

}
