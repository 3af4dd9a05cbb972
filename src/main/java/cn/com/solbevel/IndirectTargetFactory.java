/*
 * Answers source queries for unary nodes and calls with a one-element list that wraps the node
 * itself in a SingletonResult tied to this solver.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

class IndirectTargetFactory extends DataFlowSolver {

	public IndirectTargetFactory(SummaryStore store, FunDecl root) {
		super(store, root);
	}

	@Override
	protected List<PathChainNode> sourcesOfBinary(UnaryNode expr) {
		return Collections.<PathChainNode> singletonList(new SingletonResult<>(this, expr));
	}

	@Override
	protected List<PathChainNode> sourcesOfCall(FunctionCall call) {
		return Collections.<PathChainNode> singletonList(new SingletonResult<>(this, call));
	}

}
