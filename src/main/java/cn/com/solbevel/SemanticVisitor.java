/*
 * Walks a function body and, at each call, looks up the action rules for every callee the call can
 * reach, then sends each rule to the applier that matches its kind. Children are visited before
 * the call itself, and a call is skipped when its parent statement already carries the rules-fired
 * attribute.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SemanticVisitor extends DefaultNodeVisitor<Void, Void> {

	final SemanticAnalyzer analyzer;
	private final FunctionDescriptor root;
	private final RuleRepository cache;

	SemanticVisitor(final SemanticAnalyzer analyzer, final FunctionDescriptor root) {
		this.analyzer = analyzer;
		this.root = root;
		this.cache = RuleLoader.getRuleRepository();
	}

	@Override
	public Void visit(FunDecl node, Void unused) {
		// A declaration without a return type is skipped together with everything inside it.
		if (node.getReturnType() == null)
			return null;

		Profiler.incrementCounter("SemanticFunctionVisits");

		super.visit(node, unused);

		return null;
	}

	@Override
	public Void visit(PairNode node, Void unused) {
		// C++ exception-check pairs are not descended into.
		if(node.isCppExceptionCheck()) return null;

		super.visit(node, unused);
		return null;
	}


	@Override
	public Void visit(FunctionCall node, Void unused) {
		super.visit(node, unused);

		// If the parent is neither kind, alreadyDone stays null and the rules run; any stored
		// value, true or false, suppresses them.
		Boolean alreadyDone = null;
		if (node.getParent() instanceof SingleChildBlock) {
			SingleChildBlock callOcc = (SingleChildBlock) node.getParent();
			alreadyDone = callOcc.getSerializableAttribute(SemanticAnalyzer.CALLS_RULES_FIRED_KEY);
		}
		if (node.getParent() instanceof Assignment) {
			final Assignment ass = (Assignment)node.getParent();
			alreadyDone = ass.getSerializableAttribute(SemanticAnalyzer.CALLS_RULES_FIRED_KEY);
		}
		if (alreadyDone != null) return null;

		// An indirect call fires rules once for each target the work queue resolves; an unresolved
		// direct call fires none.
		if (node.isIndirect()) {
			for (ResolutionTarget virtualCall : analyzer.context.getWorkQueue().resolveTargets(node)) {
				checkRules(virtualCall.getMethod(), node);
			}
		}
		else if (node.isResolved()) {
			checkRules(node.resolveFunction(), node);
		}
		return null;
	}

	private void checkRules(@Nullable FunctionDescriptor callee, @NotNull FunctionCall caller) {
		if (callee == null) return;

		// When the enclosing basic block is marked visited, only default-or-buffer-overflow rules
		// without an extra filter are kept.
		boolean isMemoryAllocator = caller.getEnclosingStatement().getBasicBlock().isVisited();
		for (SemanticRule rule : cache.getActionRules(callee)) {
			if (isMemoryAllocator && (!rule.isDefaultOrBufferOverflow() || rule.getExtra() != null))
				continue;
			if (rule.getExtra() != null) {
				RuleSetFilter filter = ResultFilters.evaluate(rule.getExtra(), caller, false);
				// A filter that evaluates to constant false drops the rule; a non-constant filter
				// lets it through.
				if (filter.isConstant() && !filter.getConstantValue()) //rule has filter and does not fit
					continue;
			}

			if (rule.isMemoryCheck())
				AliasRewriteRule.applyAliasRule(analyzer, callee, caller, root, rule);
			else if (rule.isFormatStringPrint() || rule.isFormatStringScan())
				SimpleRewriteRule.applyPlainRule(analyzer, callee, caller, root, rule);
			else if (rule.isProcessControl())
				ArgumentWrapRule.applyArgumentRule(analyzer, callee, caller, root, rule);
			else if (rule.isUncheckedReturnValue())
				TypeRuleChecker.applyTypeRule(analyzer, callee, caller, root, rule);
			else if (rule.isDefaultOrBufferOverflow()) {
				analyzer.reportIssue(callee, caller, null, root, rule);
			}
		}
	}

}
