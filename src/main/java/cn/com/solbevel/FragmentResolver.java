/*
 * Computes the possible string fragments of an expression within one function. create solves a
 * FragmentCalculator model once; computeFragments then asks for the expression's sources, where
 * literals become fragment roots, ADD and CONCATENATE join both operands' fragments pairwise, and
 * calls or nodes holding a FragmentResult are rebuilt from their parts. Unresolved, path-carrying
 * or too numerous results fall back to StringFragments.PARTIAL_EMPTY, and a 30-second timer aborts
 * a walk through beforeVisit.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

public class FragmentResolver extends DataFlowSolver implements TimeoutListener {
	/**
	 * Caps fragment combinations; FragmentResult.cartesianProduct shares it, so changing it moves
	 * both limits.
	 */
	static final int MAX_FRAGMENTS = 100;
	private final FragmentCalculator calculator;
	private static final long TIME_LIMIT_MS = 30000;

	/**
	 * Any failure (a timeout, memory exhaustion or another exception) yields the singleton
	 * PARTIAL_EMPTY rather than propagating; finally cancels this run's timer whatever the
	 * outcome.
	 */
	Set<StringFragments> computeFragments(ResolvedType expr) {
		this.timedOut = false;
		TimeoutManager.schedule(this, TIME_LIMIT_MS);
		try {
			return toFragmentSet(sourcesFor(expr));
		} catch (ProcessingException e) {
			ProjectLogger.severe("Time limit exceeded determining string fragments for expression");
			return Collections.singleton(StringFragments.PARTIAL_EMPTY);
		} catch (OutOfMemoryError e) {
			ProjectLogger.severe("Unable to determine string fragments");
			return Collections.singleton(StringFragments.PARTIAL_EMPTY);
		} catch (Exception e) {
			ProjectLogger.fine("Unexpected exception determining string fragments", e);
			return Collections.singleton(StringFragments.PARTIAL_EMPTY);
		} finally {
			TimeoutManager.cancel(this, false);
		}
	}

	/**
	 * Solves the flow over the function's SSA form once. The same calculator is kept, so its
	 * per-call cache can be read later by sourcesOfCall.
	 */
	public static FragmentResolver create(FunDecl fn, FragmentRuleTable rules) {
		FragmentCalculator calculator = new FragmentCalculator(fn, rules);
		SummaryStore results = FlowAnalysis.analyze(calculator, false, fn.getSsa());
		return new FragmentResolver(results, fn, calculator);
	}

	private FragmentResolver(SummaryStore results, FunDecl declaration, FragmentCalculator calculator) {
		super(results, declaration);
		this.calculator = calculator;
	}

	@Override
	public void onTimeout() {
		this.timedOut = true;
	}

	/**
	 * Turns a timeout into a ProcessingException at the next visited node, which computeFragments
	 * catches; the flag is cleared before throwing.
	 */
	@Override
	protected void beforeVisit(NodeRef expression) {
		if (this.timedOut) {
			this.timedOut = false;
			throw new ProcessingException(
					new LogMessage(6, "FragmentResolver time limit exceeded"));
		}
	}

	@Override
	protected boolean isPrecise() {
		return false;
	}

	@Override
	protected Collection<Fact> limitSources(List<PathChainNode> results) {
		// If there are too many terms, just return an unresolved node.
		if (results.size() > MAX_FRAGMENTS)
			results = entryList;
		return super.limitSources(results);
	}

	@Override
	protected RootNode createRoot() {
		return new FragmentValueNode(this, StringFragments.PARTIAL_EMPTY);
	}

	/**
	 * Any operator other than ADD or CONCATENATE is unresolved. Each left value joins each right
	 * value, so 10 by 10 gives up to 100 results, while 10 by 11 (110 > 100) gives entryList.
	 */
	@Override
	protected List<PathChainNode> sourcesOfBinary(UnaryNode expr) {
		if (expr.getSymbol() != Operator.ADD && expr.getSymbol() != Operator.CONCATENATE)
			return entryList;
		var left = sourcesFor(expr.getOperand());
		var right = sourcesFor(expr.getAlternate());
		if (left.size() * right.size() > MAX_FRAGMENTS) {
			return entryList;
		}
		Set<StringFragments> values = new HashSet<>();
		for (PathChainNode leftValue : left) {
			StringFragments leftFragments = fragmentOf(leftValue);
			for (PathChainNode rightValue : right) {
				StringFragments rightFragments = fragmentOf(rightValue);
				values.add(leftFragments.concat(rightFragments));
			}
		}
		return toResults(values);
	}

	/**
	 * Expands the FragmentResults that FragmentNode cached for this call; other cached constraint
	 * kinds are ignored, and a call never cached yields entryList.
	 */
	@Override
	protected List<PathChainNode> sourcesOfCall(FunctionCall expr) {
		List<SimpleConstraint> fragments = calculator.lookupFragments(expr);
		if (fragments != null) {
			List<PathChainNode> results = new ArrayList<>();
			for (var resultBase : fragments) {
				if (resultBase instanceof FragmentResult) {
					var fragmentResult = (FragmentResult) CompareUtils.uncheckedCast(resultBase);
					results.addAll(fragmentResult.resolveParts(this));
				}
			}
			return results;
		}
		return entryList;
	}

	@Override
	protected List<PathChainNode> sourcesOfNode(Constraint result, NodeRef expression) {
		if (result instanceof FragmentResult) {
			var actualResult = (FragmentResult) CompareUtils.uncheckedCast(result);
			return actualResult.resolveParts(this);
		}
		return super.sourcesOfNode(result, expression);
	}

	/**
	 * Literals become a single FragmentValueNode from their text; CLASS literals use getText
	 * rather than toText, and unexpected kinds are reported but still converted.
	 */
	@Override
	protected List<PathChainNode> sourcesOfSymbol(LiteralExpression expr) {
		String text;
		switch (expr.kind()) {
		case STRING:
		case CHAR:
		case BOOLEAN:
		case INT:
		case LONG:
		case FLOAT:
		case DOUBLE:
		case NULL:
			text = expr.toText();
			break;
		case CLASS:
			text = expr.getText();
			break;
		default:
			CompareUtils.reportUnexpected(expr);
			// fallthrough for error recovery
			text = expr.toText();
		}
		var actualResult = StringFragments.of(text);
		return Arrays.asList(new FragmentValueNode(this, actualResult));
	}

	/**
	 * Only a FragmentValueNode root with empty input and output paths yields its fragments;
	 * default and input roots, path-carrying nodes and unknown roots all give PARTIAL_EMPTY.
	 */
	private static StringFragments fragmentOf(PathChainNode result) {
		if (result.getOutputPath().size() != 0 || result.getInputPath().size() != 0) {
			return StringFragments.PARTIAL_EMPTY;
		}
		if (result.getRoot() instanceof DefaultNode) {
			return StringFragments.PARTIAL_EMPTY;
		}
		if (result.getRoot() instanceof InputNode) {
			return StringFragments.PARTIAL_EMPTY;
		}
		if (result.getRoot() instanceof FragmentValueNode) {
			return ((FragmentValueNode) result.getRoot()).fragments;
		}
		CompareUtils.reportUnexpected(result.getRoot());
		return StringFragments.PARTIAL_EMPTY;
	}

	/**
	 * An empty list maps to PARTIAL_EMPTY rather than an empty set, so the result always has at
	 * least one element; equal fragments collapse.
	 */
	static Set<StringFragments> toFragmentSet(List<PathChainNode> values) {
		if (values.isEmpty()) {
			return Collections.singleton(StringFragments.PARTIAL_EMPTY);
		}
		Set<StringFragments> fragments = new HashSet<>();
		for (PathChainNode value : values) {
			fragments.add(fragmentOf(value));
		}
		return fragments;
	}

	/**
	 * Wraps each fragment in a FragmentValueNode; an empty collection gives entryList.
	 */
	List<PathChainNode> toResults(Collection<StringFragments> fragments) {
		if (fragments.isEmpty()) {
			return entryList;
		}
		List<PathChainNode> results = new ArrayList<>(fragments.size());
		for (StringFragments fragment : fragments) {
			results.add(new FragmentValueNode(this, fragment));
		}
		return results;
	}

	private boolean timedOut = false;
}
