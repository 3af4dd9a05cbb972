package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Graph over functions whose successors are each function's outgoing neighbours.
 */
public class MemberGraphAdapter implements OperationGraph<FunctionDescriptor>
{
	/**
	 * Returns the outgoing neighbours of the function
	 */
	@Override
	public Iterable<FunctionDescriptor> successors(FunctionDescriptor descriptor)
	{
		return descriptor.getOutNeighbors();
	}

	@Override
	public <V> Map<FunctionDescriptor, V> indexMap()
	{
		// LinkedHashMap keeps insertion order, so iteration over the values follows the order in
		// which the functions were added.
		return new LinkedHashMap<FunctionDescriptor, V>();
	}

	@Override
	public NodeIntMap<FunctionDescriptor> nodeIntMap()
	{
		return new HashNodeIntMap<FunctionDescriptor>();
	}
}
