package cn.com.solbevel;

/**
 * Wraps every incoming source node in an AssignNode for this definition.
 */
class DefWrapFilter extends NodeTransformer {
	final DataFlowSolver owner;
	private final AssignComplete def;

	DefWrapFilter(DataFlowSolver dataFlowGraphBuilder, AssignComplete def) {
		owner = dataFlowGraphBuilder;
		this.def = def;
	}

	@Override
	public Node4 transform(Node4 node) throws ConflictException {
		return new AssignNode(owner, node, def);
	}
}
