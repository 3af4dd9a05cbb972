/*
 * Checks each guard source's input path against the guard path. An exact prefix throws CONFLICT to
 * drop the node, and a match only through ANY_INDEX or ANY_NAME wraps the node in a KillSet. Any
 * other node passes unchanged.
 */
package cn.com.solbevel;

/**
 * 将当前节点与Guard节点求交，判断是否发生冲突
 *
 */
class GuardFilter extends NodeTransformer {
	final GuardedNodeBase owner;
	private final ElementPath guardKind;

	GuardFilter(GuardedNodeBase node, ElementPath guardKind) {
		owner = node;
		this.guardKind = guardKind;
	}

	@Override
	public PathChainNode transform(PathChainNode operation) throws ConflictException {
		if (DataFlowSolver.isPrefix(guardKind, operation.getInputPath())) {// 不相交
			throw DataFlowSolver.CONFLICT;
		}
			

		if (DataFlowSolver.isWildPrefix(guardKind, operation.getInputPath())) {// 非空交集
			return new KillSet(owner.owner.engine, operation, guardKind);
		}else {
			return operation;
		}
	}
}
