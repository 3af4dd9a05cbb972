/*
 * Runs a per-function null-pointer check. For each function whose symbol scope is not synthetic,
 * it looks up the rules for the three DerefKind checkers; if any are found, it post-processes the
 * tree and walks it with a NullPtrStateTracker. The tracker reports back through recordBranch,
 * which gathers control flow paths per method and moves the newly recorded path into the context's
 * issues. It also reports through markTooComplex, which remembers methods that hit a time or
 * memory limit. execute turns issue tracking on before delegating to the base task.
 */
package cn.com.solbevel;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

/**
 * 函数定义中有无 空指针 使用的处理
 */
public class NullPtrAnalyzer extends NodeVisitTask {

	private static final Map<DerefKind,String> checkerNames = new EnumMap<>(DerefKind.class);

	/* mappings of checker ids to rule ids of deref rules (for all three checker kinds) */
	private static final Map<DerefKind,String> derefNames = new EnumMap<>(DerefKind.class);

	private static final Map<DerefKind,String> storeNames = new EnumMap<>(DerefKind.class);

	static {
		// Only derefNames is filled, and buildCheckers iterates it, so each kind listed here can
		// yield one checker.
		derefNames.put(DerefKind.STORE_DEREF, TypeIds.storeDerefId);
		derefNames.put(DerefKind.CHECK_DEREF, TypeIds.checkDerefId);
		derefNames.put(DerefKind.DEREF_CHECK, TypeIds.derefCheckId);
	}

	private final boolean strict;
	private final boolean trackAll;
	private final long timeout;

	/* tracking of control flow paths per method */
	private final ConcurrentMap<FunctionDescriptor,PersistentSet<ControlFlowPath>> branchesByMethod;

	private final Set<FunctionDescriptor> tooComplex; // keep track of too-complex methods
	
	public NullPtrAnalyzer(ScanPhase owner, @NotNull PersistentSet<FunctionDescriptor> methods) {
		super(owner, methods);

		this.strict = false;
		this.trackAll = false;
		this.timeout = DEFAULT_TIMEOUT;
		this.branchesByMethod = new ConcurrentHashMap<>();
		this.tooComplex = new SynchronizedPersistentSet<>();
	}

	private static final long DEFAULT_TIMEOUT = 300000L;

	@Override @NotNull
	public String getLabel() {
		return "NullPointerAnalyzer";
	}
	
	@Override @NotNull
	public String getTitle() {
		return "nullptr";
	}
	
	@Override @NotNull
	protected String getDescription() {
		return "NullPointerAnalyzer";
	}
	
	@Override
	public void reset() {
		context.getPhaseProgress().expire(AnalysisPhase.NULL_PTR_ANALYSIS);
	}
	
	@Override
	public void onError(Throwable t, FunctionDescriptor method) {
		ProjectLogger.severe(1024, t,
		   new Object[] {new Object[] {
		       method.getUniqueName(),
		       method.getModuleName(),
		   }, t});
	}
	
	
	@Marker2 public boolean isStrict() {
		return strict;
	}


	@Marker2 public long getTimeout() {
		return timeout;
	}

	@Override
	public void execute() {
		DebugFlags.setTrackIssues(true);
		super.execute();
	}

	@Override
	public void analyze(@NotNull FunctionDescriptor descriptor, @NotNull FunDecl root) {
		Language2 entry = root.getSymbolScope();
		if (entry.isSynthetic()) {
			return;
		}

		// The EnumMap keeps the checkers in DerefKind declaration order.
		final Map<DerefKind,RuleDescriptor> checkers = buildCheckers(root);

		// When no rule is available, the tree is neither post-processed nor traversed.
		if (! checkers.isEmpty()) {
			root.postProcess();
			NullPtrStateTracker traverser = new NullPtrStateTracker(this, checkers, descriptor);
			root.accept(traverser, null);
		}
	}

	/** Returns checkers whose rules are available. */
	@Marker2
	private Map<DerefKind,RuleDescriptor> buildCheckers(ProgramNode root) {

		Map<DerefKind,RuleDescriptor> result = new EnumMap<>(DerefKind.class); // mapping of checkers to their configured values

		for (Map.Entry<DerefKind,String> entry : NullPtrAnalyzer.derefNames.entrySet()) {
			DerefKind kind = entry.getKey();
			String id = entry.getValue();
			TypeIds rule = RuleLoader.getRuleRepository().getRule(id); // 根据规则id返回指定的规则
			// A missing rule leaves its kind out, so the result holds between zero and three
			// entries.
			if (rule!=null) {
				result.put(kind, rule);
			}
		}

		return result;
	}

	@Marker2
	void recordBranch(FunctionDescriptor method, ControlFlowPath branch) {
		// trackAll is fixed to false in the constructor, so a disabled branch always returns here.
		if (! branch.isEnabled() && ! trackAll)
			return;
		
		PersistentSet<ControlFlowPath> list = new PersistentSet<>(branch);
		// merge stores the single-path set for a new method, or concatenates it with the existing
		// set atomically per key, and returns the combined set that the loop scans.
		list = branchesByMethod.merge(method, list, PersistentSet::concat);
		for (ControlFlowPath path : list) {
			// Identity rather than equals selects the branch passed in, so an equal path recorded
			// earlier is not handled again.
			if (path==branch) {
				branch.unregister();
				context.getIssues().add(branch);
			}
		}
	}

	@Marker2 public boolean isTooComplex(FunctionDescriptor method) {
		return tooComplex.contains(method);
	}
	
	@Marker2 public void markTooComplex(FunctionDescriptor method, LimitKind limit) {
		// The counter is bumped only when add reports the method as newly marked, so a repeated
		// mark for the same method does not count again.
		if (tooComplex.add(method)) {
			Profiler.incrementCounter("NullPtr.TooComplex." + limit.name);
		}
	}
}
