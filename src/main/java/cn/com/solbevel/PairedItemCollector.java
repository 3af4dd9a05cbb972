/*
 * Stores generated edges per function and keeps callers in step with them. collectEdges gathers a
 * function's callees' edges for its visit. When a function's edges change, onChanged queues its
 * callers in the call index under each added or removed edge's rule name, then records the
 * function with its callers there. Plain updates and duplicates need no extra work in this store.
 */
package cn.com.solbevel;

import java.util.Set;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

/**
 * The binding store of generated edges. A function's edges are read by its callers, so a change
 * to them queues the callers for another visit under the edges' rule names.
 */
public class PairedItemCollector extends AbstractBindingStore<GeneratedRuleNode> {

	public PairedItemCollector(CallIndex callIndex) {
		super(callIndex);
	}

	@Override
	protected void onUpdate(GeneratedRuleNode old, GeneratedRuleNode e) {
	}

	@Override
	protected void onDuplicate(GeneratedRuleNode old, GeneratedRuleNode e) {
	}

	/**
	 * The callees, whose edges a function's visit reads.
	 */
	@Override
	protected Set<FunctionDescriptor> neighbors(FunctionDescriptor method) {
		return method.getInNeighbors();
	}

	@Override
	protected void onChanged(FunctionDescriptor method, Set<GeneratedRuleNode> added, Set<GeneratedRuleNode> removed) {
		Set<FunctionDescriptor> callers = method.getOutNeighbors();
		// Added and removed edges are handled the same way; a null set is skipped.
		for (Set<GeneratedRuleNode> edges : new Set[] {added, removed}) {
			if (edges != null) {
				for (GeneratedRuleNode edge : edges) {
					callIndex.addCallers(callers, edge.name());
				}
			}
		}
		// Runs once per change, after the loop, even when neither set holds an edge.
		callIndex.addCallees(method, callers);
	}

	/**
	 * The callees' edges with the given rule names, by the state they leave.
	 */
	public Multimap<MachineState, GeneratedRuleNode> collectEdges(FunctionDescriptor method, Set<String> names) {
		// Linked-set values keep each state's edges in the order collectFor yields them and drop
		// repeats.
		Multimap<MachineState, GeneratedRuleNode> result = MultimapBuilder.hashKeys().linkedHashSetValues().build();
		for (GeneratedRuleNode edge : collectFor(method, names)) {
			result.put(edge.getSource(), edge);
		}
		return result;
	}
}
