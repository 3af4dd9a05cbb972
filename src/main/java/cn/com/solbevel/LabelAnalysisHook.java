/*
 * Scope task type that forwards each function it is applied to into its owner's analyzeCall; the
 * graph argument is not used.
 */
package cn.com.solbevel;

/**
 * 标签评估的钩子方法
 */
class LabelAnalysisHook extends ScopeTaskType {
	final LabelAnalysis owner;

	LabelAnalysisHook(LabelAnalysis owner) {
		this.owner = owner;
	}

	@Override
	public void apply(AnalysisSink sink, FunctionDescriptor tree, Graph graph) {
		this.owner.analyzeCall(tree);
	}
}
