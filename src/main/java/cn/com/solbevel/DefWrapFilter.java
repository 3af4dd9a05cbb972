/*
 * Wraps each incoming node in an AssignNode tied to one complete assignment, marking the value as
 * flowing through that definition.
 */
package cn.com.solbevel;

class DefWrapFilter extends NodeTransformer {
	final DataFlowSolver owner;
	private final AssignComplete def;

	DefWrapFilter(DataFlowSolver dataFlowGraphBuilder, AssignComplete def) {
		owner = dataFlowGraphBuilder;
		this.def = def;
	}

	@Override
	public PathChainNode transform(PathChainNode node) throws ConflictException {
		return new AssignNode(owner, node, def);
	}
}
