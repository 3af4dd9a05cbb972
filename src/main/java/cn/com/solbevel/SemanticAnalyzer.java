/*
 * Runs a SemanticVisitor over each analyzed function body and collects into a list the issues that
 * rule appliers report through reportIssue or addIssue. After the run, afterRun keeps non-trace
 * issues as they are and collapses SemanticTraces that share an IssueKey into one trace per key.
 * It then hands the result to the context's issue list, adds its size to a profiler counter and
 * clears the collected list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

public class SemanticAnalyzer extends NodeVisitTask {

	public static final String ISSUES_STAT_KEY = "SemanticAnalyzer.issues";

	private final List<IdentifiedSymbol> issues = new PersistentList<IdentifiedSymbol>();

	static final SerialTagged<Boolean> CALLS_RULES_FIRED_KEY = new SerialTagged<Boolean>(Marker.CALLS_GENERATE_RULES_FIRED, null);

	public SemanticAnalyzer(ScanPhase phase, @NotNull PersistentSet<FunctionDescriptor> methods) {
		super(phase, methods);
	}

	@NotNull
	@Override
	public String getLabel() {
		return "SemanticAnalyzer";
	}

	@NotNull
	@Override
	public String getTitle() {
		return "semantic";
	}

	@NotNull
	@Override
	protected String getDescription() {
		return "SemanticAnalyzer";
	}

	@Override
	public void reset() {
		context.getPhaseProgress().expire(AnalysisPhase.SEMANTIC_ANALYSIS);
	}

	@Override
	public void onError(Throwable err, FunctionDescriptor eri) {
		ProjectLogger.severe(1004, err, eri.getName());
	}

	/**
	 * Returns the argument at position n, or null when n is negative or past the last argument;
	 * for example, n = 2 on a call with two arguments gives null.
	 */
	@Nullable
	public static Expression childAt(final FunctionCall call, final int n) {
		if (n >= 0 && call.getArgumentCount() > n) {
			return call.getArgument(n);
		}
		return null;
	}

	@Override
	protected void analyze(@NotNull FunctionDescriptor eri, @NotNull FunDecl method) {
		method.accept(new SemanticVisitor(this, eri), null);
	}

	/**
	 * Builds a trace rooted at an InCallNode for the call site, with a caption taken from the
	 * receiver's kind only when a receiver is given; the weight is set only if
	 * SemanticTrace.create returns a trace, and a null result is passed back unchanged.
	 */
	public SemanticTrace createIssue(FunctionDescriptor caller, final FunctionCall call, @Nullable final ReceiverRef verb, FunctionDescriptor callee,
							RuleDescriptor rule, float weight) {
		String actionCaption = null;
		if (verb != null)
			actionCaption = BaseTx.describe(call, verb.getKind());

		SemanticTrace treeRoot = SemanticTrace.create(rule, new InCallNode(ProgramNode.childrenOf(call), caller, null,
			call.getDisplayName(), callee, rule, verb, call.getLine(), call.getColumn(), Diff.EMPTY,
			TaintEvent.scopeOf(call), actionCaption));
		if (treeRoot != null) treeRoot.setScale(weight);

		return treeRoot;
	}

	public void reportIssue(FunctionDescriptor caller_eri, final FunctionCall call, @Nullable final ReceiverRef verb,
							FunctionDescriptor callee, RuleDescriptor rule) {
		reportWeightedIssue(caller_eri, call, verb, callee, rule, 1f);
	}

	public void reportWeightedIssue(FunctionDescriptor caller_eri, final FunctionCall call, @Nullable final ReceiverRef verb,
							FunctionDescriptor callee, RuleDescriptor rule, float weight) {
		IdentifiedSymbol issue = createIssue(caller_eri, call, verb, callee, rule, weight);
		addIssue(issue);
	}

	public void addIssue(@Nullable IdentifiedSymbol issue) {
		if (issue != null) issues.add(issue);
	}

	@Override
	protected void afterRun() {
		ArrayList<IdentifiedSymbol> results = new ArrayList<IdentifiedSymbol>(issues.size());

		Map<IssueKey, SemanticTrace> traceMap = new HashMap<IssueKey, SemanticTrace>();
		for (IdentifiedSymbol item : issues) {
			if (!(item instanceof SemanticTrace)) {
				results.add(item);
				continue;
			}
			final SemanticTrace issue = (SemanticTrace) item;
			final IssueKey key = new IssueKey(issue);

			// putIfAbsent returns the trace already stored under this key; the new trace replaces
			// it only when compareIssues ranks the new one lower, so the lowest-ranked trace for
			// each key survives whatever order the issues arrived in.
			SemanticTrace existing = traceMap.putIfAbsent(key, issue);
			if (existing != null) {
				if (compareIssues(issue, existing) < 0) {
					traceMap.put(key, issue);
				}
			}
		}

		results.addAll(traceMap.values());
		issues.clear();
		context.getIssues().addAll(results);

		Profiler.addToCounter(ISSUES_STAT_KEY, results.size());
	}

	/**
	 * Orders by compareIdentity first and compares the elements only on a tie.
	 */
	private static int compareIssues(SemanticTrace a, SemanticTrace b) {
		int diff = a.compareIdentity(b);
		if (diff != 0) return diff;
		return CompareUtils.compare(a.getElement(), b.getElement(), 1);
	}

}
