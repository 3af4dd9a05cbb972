package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

/**
 * Each unary expression or call yields exactly one result wrapping that node.
 */
class IndirectTargetFactory extends DataFlowSolver {

	public IndirectTargetFactory(SummaryStore store, FunDecl root) {
		super(store, root);
	}

	@Override
	protected List<Node4> sourcesOfBinary(UnaryNode expr) {
		return Collections.<Node4> singletonList(new SingletonResult<>(this, expr));
	}

	@Override
	protected List<Node4> sourcesOfCall(FunctionCall call) {
		return Collections.<Node4> singletonList(new SingletonResult<>(this, call));
	}

}
