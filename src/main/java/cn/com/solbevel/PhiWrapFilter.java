/*
 * Wraps each node in an AssignNode for the partial assignment, then in a ComposeNode carrying the
 * assignment's path, placing the value at that path.
 */
package cn.com.solbevel;

class PhiWrapFilter extends NodeTransformer {
	final DataFlowSolver owner;
	private final AssignPartial<ResolvedType> phi;
	private final ElementPath phiKind;

	PhiWrapFilter(DataFlowSolver dataFlowGraphBuilder, AssignPartial<ResolvedType> phi, ElementPath phiKind) {
		owner = dataFlowGraphBuilder;
		this.phi = phi;
		this.phiKind = phiKind;
	}

	@Override
	public PathChainNode transform(PathChainNode node) throws ConflictException {
		return new ComposeNode(owner, new AssignNode(owner, node, phi), phiKind);
	}
}
