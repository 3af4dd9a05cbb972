/*
 * Runs a queue-driven control-flow analysis in which each function descriptor is handed to its own
 * FunctionControlFlowAnalyzer. That analyzer reports back through recordIssue and removeIssues and
 * consults the processed and skipped sets. Rule machines are loaded lazily for each language into
 * a static map shared by all instances, indexed by rule id. Findings are kept per function in a
 * concurrent map whose merge updates each entry atomically. afterRun releases the per-run helpers
 * and clears the caches. It then flattens all findings, drops repeats with the same path and rule,
 * logs and drops those that report themselves safe, and groups the rest into traces added to the
 * context's issues.
 */
package cn.com.solbevel;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

public class ControlFlowAnalyzer extends QueueAnalysisTask {

	public static final boolean DEBUG = true;

	public static final String ISSUES_KEY = "StatefulAnalyzer.issues";

	/**
	 * Fixed once in the static initializer; processNode switches on it.
	 */
	private static final PathTrackingMode pathMode;

	private PrintWriter dumpWriter;
	private PrintWriter issueWriter;

	/**
	 * Incremented only by printTiming and only read by printPathNames; both methods synchronize on
	 * the instance.
	 */
	private int eventCounter = 0;

	private ReadWriteLock lock;
	/**
	 * Shared by every instance, filled by machinesMap under the class lock, and cleared by
	 * afterRun so that the next run reloads the machines.
	 */
	private static final Map<Language2, Map<String, Machine>> machinesByKind;
	private CallIndex tracker = new CallIndex();
	private PairedItemCollector bindingsSet = new PairedItemCollector(tracker);
	private BindingPropagator deriver = new BindingPropagator(tracker);

	private final Map<FunctionDescriptor, FluentList<ControlFlowStateFinding>> issuesByOa = new ConcurrentHashMap<>();

	private final Set<FunctionDescriptor> processed = new SynchronizedPersistentSet<>();
	private final Set<FunctionDescriptor> skipped = new SynchronizedPersistentSet<>();

	static {
		String pathModeProperty = null;
		PathTrackingMode mode = PathTrackingMode.ALL;
		// An unrecognized name makes valueOf throw IllegalArgumentException; the value is logged
		// together with the valid names, and the mode stays ALL.
		if (pathModeProperty != null) {
			try {
				mode = PathTrackingMode.valueOf(pathModeProperty);
			} catch (IllegalArgumentException iae) {
				ProjectLogger.fine(20330, pathModeProperty, Arrays.toString(PathTrackingMode.values()));
			}
		}
		pathMode = mode;
		ProjectLogger.severe("Path tracking mode: " + pathMode);
		// Keyed by the Language2 enum; entries are added only inside machinesMap, which is
		// synchronized on the class.
		machinesByKind = new EnumMap<>(Language2.class);
	}

	public ControlFlowAnalyzer(ScanPhase phase, @NotNull PersistentSet<FunctionDescriptor> methods) {
		super(phase, methods);
		initState();
		this.lock = new ReentrantReadWriteLock();
	}

	/**
	 * Returns the lock created in the constructor; nothing in this class acquires it.
	 */
	public ReadWriteLock remaining() {
	    return lock;
	}

	/**
	 * With NOJSP only JSP functions are excluded, with NONE every function is excluded, and ALL
	 * (the default branch) includes all of them; StateSet.relocate returns early when this is
	 * false.
	 */
	@Marker2
	public static boolean processNode(@NotNull FunctionDescriptor oa) {
		switch (pathMode) {
			case NOJSP:
				return oa.getLanguage() != Language2.JSP;
			case NONE:
				return false;
			default:
				return true;
		}
	}

	public CallIndex getTracker() {
		return tracker;
	}

	@Override
	@NotNull
	public String getLabel() {
		return "ControlflowAnalyzer";
	}

	@Override
	@NotNull
	public String getTitle() {
		return "controlflow";
	}

	@Override
	public void onError(Throwable e, FunctionDescriptor oa) {
		// Dereferences oa, so oa must be non-null.
		ProjectLogger.severe(1007, e, oa.getOwner().getName(), oa);
	}

	@Override
	public void reset() {
		context.getPhaseProgress().expire(AnalysisPhase.CONTROL_FLOW_ANALYSIS);
	}

	@Override
	@NotNull
	protected String getDescription() {
		return "ControlflowAnalyzer";
	}

	@Override
	@NotNull
	protected Chooser<FunctionDescriptor> createQueue() {
		return new MethodWorkQueue(roots);
	}

	@Override
	protected void beforeRun() {
		DebugFlags.setTrackIssues(false);
	}

	@NotNull
	@Override
	protected Set<FunctionDescriptor> analyze(@NotNull FunctionDescriptor oa, @NotNull FunDecl item) {
		// A new analyzer is created for every function, and its result set goes back to
		// QueueAnalysisTask unchanged.
		FunctionControlFlowAnalyzer functionAnalyzer = new FunctionControlFlowAnalyzer(oa, item, this);
		return functionAnalyzer.analyzeFunction();
	}

	private void initState() {
	}

	/**
	 * time must be a start timestamp from System.currentTimeMillis; each line holds the event
	 * number, the function and the elapsed milliseconds, separated by tabs, and the counter then
	 * advances.
	 */
	synchronized void printTiming(FunctionDescriptor oa, long time) {
		assert dumpWriter != null;
		dumpWriter.print(eventCounter++);
		dumpWriter.print("\t");
		dumpWriter.print(oa.toString());
		dumpWriter.print("\t");
		dumpWriter.print(System.currentTimeMillis() - time);
		dumpWriter.println();
	}

	boolean isSkipped(FunctionDescriptor oa) {
		return skipped.contains(oa);
	}

	void markSkipped(FunctionDescriptor oa) {
		skipped.add(oa);
	}

	void markProcessed(FunctionDescriptor oa) {
		processed.add(oa);
	}

	boolean isProcessed(FunctionDescriptor oa) {
		return processed.contains(oa);
	}

	public static PersistentSet<Machine> machinesOf(Language2 kind) {
		return new PersistentSet<>(machinesMap(kind).values());
	}

	/**
	 * Returns null when no machine of that language has a rule with this id.
	 */
	public static Machine findMachine(Language2 kind, String id) {
		return machinesMap(kind).get(id);
	}

	/**
	 * On the first request for a kind, an empty map is cached before loading, the kind is
	 * registered in MachineUtil, all repository rules are turned into machines and filtered, and
	 * each machine is stored under its rule id, so a later machine with the same id replaces an
	 * earlier one; a kind that yields no machines keeps its empty map and is not reloaded.
	 */
	private static synchronized Map<String, Machine> machinesMap(Language2 kind) {
		Map<String, Machine> machines;
		if ((machines = machinesByKind.get(kind)) == null) {
			machinesByKind.put(kind, machines = new HashMap<>());
			Collection<Machine> loaded = Machine.filterMachines(MachineUtil.machinesFrom(MachineUtil.registerKind(kind)));
			for (Machine t : loaded) {
				machines.put(t.getRule().getId(), t);
			}
		}
		return machines;
	}

	/**
	 * Prints the current event number without advancing it; it does nothing while issueWriter is
	 * null.
	 */
	synchronized void printPathNames(FunctionDescriptor oa, Collection<String> pathNames) {
		if (issueWriter != null) {
			issueWriter.print(eventCounter);
			issueWriter.print("\t");
			issueWriter.print(ExpressionNames.buildQualifiedName(oa, true, true));
			issueWriter.print(" : ");
			for (String name : pathNames) {
				issueWriter.print(name);
				issueWriter.print(" ");
			}
			issueWriter.println();
		}
	}

	public PairedItemCollector getBindingsSet() {
		return this.bindingsSet;
	}

	public BindingPropagator getDeriver() {
		return this.deriver;
	}

	@Marker2
	void recordIssue(@NotNull FunctionDescriptor oa, @NotNull ControlFlowStateFinding issue) {
		// The first finding for a function creates a one-element list, and later findings are
		// concatenated after the existing ones.
		this.issuesByOa.merge(oa, new FluentArrayList<>(new ControlFlowStateFinding[]{issue}), FluentList::concat);
	}

	@Marker2
	void removeIssues(FunctionDescriptor oa, Collection<String> ruleNames) {
		// Drops issues whose rule name is in ruleNames; a function without issues is left untouched.
		this.issuesByOa.computeIfPresent(oa, (function, issues) -> issues.stream()
				.filter(t -> !ruleNames.contains(t.getRule().getName()))
				.collect(MultisetCollectors.toMultiset()));
	}

	@Override
	public void afterRun() {
		// Clears the static cache, which is shared with every other instance.
		machinesByKind.clear();
		// After this line the getters for these helpers return null.
		this.bindingsSet = null;
		this.deriver = null;
		this.tracker = null;
		processed.clear();
		skipped.clear();
		try (ScopedTimer t = Profiler.startScope("Controlflow.buildResults")) {
			FluentList<ControlFlowStateFinding> shadedList = FluentArrayList.empty();
			for (FluentList<ControlFlowStateFinding> v : this.issuesByOa.values()) {
				shadedList = shadedList.concat((List<ControlFlowStateFinding>) v);
			}
			// The flattened copy is already built, so the per-function map can be emptied.
			this.issuesByOa.clear();
			FluentList<ControlFlowStateFinding> list = dedupeIssues(shadedList);
			list.forEach(ControlFlowStateFinding::dump);

			FluentList<ControlFlowStateFinding> vulnList = FluentArrayList.empty();
			for (ControlFlowStateFinding v : list) {
				// Findings that report themselves safe are logged by instance id and dropped.
				if (v.isSafe()) {
					ProjectLogger.severe(String.format("Suppressing issue with instance ID %s (1).", v.getInstanceId()));
				} else {
					// prepend builds vulnList in reverse order of list.
					vulnList = vulnList.prepend(v);
				}
			}
			FluentList<ControlFlowTrace> traces = ControlFlowTrace.group(vulnList);
			// Counts traces after grouping, not individual findings.
			Profiler.addToCounter(ISSUES_KEY, traces.size());
			context.getIssues().addAll(traces);
		}
	}

	/**
	 * Keeps a finding unless the last kept finding with an equal path has the same rule; prepend
	 * reverses the order. Example: A(path p, rule r1), B(p, r2), C(p, r1) are all kept, because B
	 * replaces A in the map and C is compared only against B.
	 */
	@NotNull
	private FluentList<ControlFlowStateFinding> dedupeIssues(Collection<ControlFlowStateFinding> issues) {
		Map<PathTrace, ControlFlowStateFinding> dedupe = new HashMap<>();
		FluentList<ControlFlowStateFinding> vulns = FluentArrayList.empty();
		for (ControlFlowStateFinding issue : issues) {
			if (isDuplicateIssue(issue, dedupe)) {
				vulns = vulns.prepend(issue);
			}
		}
		return vulns;
	}

	@Marker2
	boolean isDuplicateIssue(ControlFlowStateFinding issue, Map<PathTrace, ControlFlowStateFinding> dedupe) {
		PathTrace key = issue.getPath();
		ControlFlowStateFinding existingIssue = dedupe.get(key);
		if (existingIssue != null && existingIssue.getRule().equals(issue.getRule())) {
			PathTrace preferred = ControlFlowStateFinding.choosePreferred(existingIssue.getPath(), key);
			if (preferred != existingIssue.getPath()) {
				existingIssue.setPath(preferred);
			}
			Profiler.incrementCounter("StatefulVuln.discarded");
			return false;
		} else {
			dedupe.put(key, issue);
		}
		return true;
	}
}
