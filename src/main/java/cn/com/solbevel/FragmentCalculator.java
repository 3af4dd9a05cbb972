/*
 * Flow model for string fragments over one function: FragmentResolver.create runs it over SSA
 * form, its FragmentNode collector applies rules at each call, and return-value results stay in
 * cache for sourcesOfCall.
 */
package cn.com.solbevel;

import java.util.List;

class FragmentCalculator extends DefaultFlowBuilder {
	private final FunDecl context;
	final FragmentRuleTable rules;
	final KeyedMap<FunctionCall, SimpleConstraint> cache = new KeyedMap<>();

	public FragmentCalculator(FunDecl context, FragmentRuleTable rules) {
		super(context, "StringFragment");
		this.context = context;
		this.rules = rules;
	}

	List<SimpleConstraint> lookupFragments(FunctionCall expr) {
		return cache.get(expr);
	}

	@Override
	protected DefinitionVisitor newCollector(LoadSink<Location> f) {
		return new FragmentNode(this, this, f);
	}

	/**
	 * Null if the operand is missing at this call or its path won't resolve; otherwise the rule
	 * path is appended to the resolved one.
	 */
	AccessPathRef evaluateFragment(FunctionCall call, ReceiverRef ref) {
		Expression expr;
		try {
			expr = ReceiverKind.findProperty(call, ref.kind);
		} catch (ReceiverException ex) {
			return null;
		}
		var generic = DataFlowSolver.resolvePath(expr, context.getDefaultAnalyzer());
		if (generic == null)
			return null;
		return new AccessPathRef(generic.base, ElementPath.concat(generic.path, ref.path));
	}
}
