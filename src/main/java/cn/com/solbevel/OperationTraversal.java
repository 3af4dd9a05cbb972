/*
 * Graph view over methods whose successors are incoming neighbors; index maps keep insertion
 * order, and node-to-int maps are hash-based.
 */
package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperationTraversal implements OperationGraph<FunctionDescriptor> {

	@Override
	public Iterable<FunctionDescriptor> successors(FunctionDescriptor element) {
		return element.getInNeighbors();
	}

	@Override
	public <V> Map<FunctionDescriptor, V> indexMap() {
		return new LinkedHashMap<FunctionDescriptor, V>();
	}

	@Override
	public NodeIntMap<FunctionDescriptor> nodeIntMap() {
		return new HashNodeIntMap<FunctionDescriptor>();
	}

}
