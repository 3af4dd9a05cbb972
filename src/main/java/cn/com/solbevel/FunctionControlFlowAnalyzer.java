/*
 * Runs the state machines of one function's language over its blocks and writes every result into
 * the shared ControlFlowAnalyzer held as summaries. analyzeFunction is the entry point. It checks
 * the skip mark and reads the bindings and generated edges under the read lock of
 * summaries.remaining(). On a revisit it narrows the machines to the dirty rule names, then calls
 * runControlFlowPass, which walks the blocks with a WorklistVisitor from an initial to a final
 * StateSet and then calls commitResults under the write lock. A timeout scheduled around the walk
 * sets a flag that checkTimeLimit turns into a ProcessingException. The public addRule, addResult
 * and reportVulnerability record edges, bindings and issues for this function in summaries.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the control flow pass for one function and receives timeout callbacks while it runs.
 */
public class FunctionControlFlowAnalyzer implements TimeoutListener {
    private static final boolean onTimeout = false;
    /**
     * Always false, so functions in a pure language are never skipped at the check in
     * analyzeFunction.
     */
    private static final boolean skipPureFunctions = false;
    /**
     * Passed to TimeoutManager.schedule as the timeout when tracking begins.
     */
    private static final long logEnabled = 600000L;
    /**
     * Equals Integer.MAX_VALUE; given to the WorklistVisitor as its iteration bound, with
     * checkInterval.
     */
    private static final long maxIterations = 2147483647L;
    /**
     * Handed to the WorklistVisitor constructor in runControlFlowPass, just after maxIterations.
     */
    private static final long checkInterval = 20L;
    /**
     * Always null, so matchesTarget accepts every function.
     */
    private static final String requiredName = null;

    private final AnalysisEngine context;
    /**
     * Shared state for all functions: the skip and processed marks, the tracker of dirty names,
     * the deriver, the bindings set, the issue store and the read-write lock. Every result of this
     * object ends up there.
     */
    private final ControlFlowAnalyzer summaries;
    private final FunctionDescriptor function;
    private final FunDecl method;
    /**
     * Set only by analyzeFunction on a revisit, and read afterwards by filterByNames,
     * removeIssues, printPathNames and both refresh calls in commitResults.
     */
    private Set<String> dirtyNames;
    /**
     * Filled by bindingsFor in analyzeFunction; getResultsByName looks names up here.
     */
    private Multimap<String, ArgumentBinding> resultsByName;
    /**
     * Reset to false by beginTracking before each schedule, set to true by onTimeout, and read by
     * checkTimeLimit.
     */
    private boolean timedOut = false;
    /**
     * Set only when PROFILE_FUNCTIONS is enabled; endTracking reads it only under the same flag.
     */
    private long startTime;

    /**
     * Generated edges keyed by machine state, filled by collectEdges in analyzeFunction and read
     * by transitionsFrom; it is null before that.
     */
    private Multimap<MachineState, GeneratedRuleNode> edgesByBlock;
    /**
     * Kept for the life of this analyzer and handed to summaries.isDuplicateIssue for each new
     * finding.
     */
    private final Map<PathTrace, ControlFlowStateFinding> reportedVulns = new HashMap<>();
    private final DebugLogger logger = DebugFlag.createLogger();

    /**
     * Package-private. context is taken from the AnalysisEngine singleton instead of being passed
     * in.
     */
    FunctionControlFlowAnalyzer(@NotNull FunctionDescriptor function, @NotNull FunDecl method,
                         @NotNull ControlFlowAnalyzer summaries) {
        context = AnalysisEngine.getInstance();
        this.function = function;
        this.method = method;
        this.summaries = summaries;
    }

    @Override
    public void onTimeout() {
        // Only sets the flag; the walker sees it through checkTimeLimit on its next block entry.
        timedOut = true;
    }

    /**
     * Throws only when the timeout has fired. analyzeFunction catches
     * the ProcessingException and marks the function skipped.
     */
    public void checkTimeLimit() {
        if (timedOut) {
            throw new ProcessingException(
                    new LogMessage(6, "Control flow time limit exceeded"));
        }
    }

    /**
     * Reports the global ControlFlowAnalyzer.DEBUG flag, so it is the same for every function.
     */
    public boolean isTracing() {
        return ControlFlowAnalyzer.DEBUG;
    }

    /**
     * The namespace comparison ignores case. A null requiredName accepts every function.
     */
    public boolean matchesTarget() {
        return requiredName == null
                || function.getNamespace().getName().equalsIgnoreCase(requiredName);
    }

    @NotNull public FunctionDescriptor getFunction() { return function; }

    @NotNull public FunDecl getMethod() { return method; }

    /**
     * Reads through the same return-type object that runControlFlowPass gives the visitor as its
     * start. It throws a NullPointerException when the method has no return type, a case
     * runControlFlowPass checks for before use.
     */
    public BasicBlock getEntryBlock() {
        return getMethod().getReturnType().getBasicBlock();
    }

    /**
     * resultsByName is null until analyzeFunction has derived the bindings.
     */
    @NotNull public Collection<ArgumentBinding> getResultsByName(String name) {
        return resultsByName.get(name);
    }

    /**
     * Writes only when the given flag is enabled; log calls this with a null color.
     */
    public void logAt(DebugFlag flag, String text, AnsiColor color) {
        if (flag.isEnabled()) {
            logger.logIn(text, color);
        }
    }

    public void log(DebugFlag flag, String text) {
        logAt(flag, text, null);
    }

    /**
     * edgesByBlock is null until analyzeFunction has collected the edges, so calls made before
     * that fail.
     */
    @NotNull Collection<GeneratedRuleNode> transitionsFrom(@NotNull MachineState state) {
        return edgesByBlock.get(state);
    }

    /**
     * Analyses the function, or re-analyses only its dirty rule names if it was processed before.
     * Returns the tracker's completed set. Returns an empty set when the function is skipped, has
     * no language, has no machines, or on a revisit has nothing dirty. The returns before the try
     * do not mark the function processed. The returns inside the try still pass through the
     * finally block.
     */
    @NotNull Set<FunctionDescriptor> analyzeFunction() {
        // A function marked skipped by an earlier out-of-memory or timeout in the catches below is
        // rejected here on every later call.
        if (!isAnalyzable(function)) {
            return Collections.emptySet();
        }

        Language2 language = function.getLanguage();
        if (language == null) {
            return Collections.emptySet();
        }
        if (language.isPure() && skipPureFunctions) {
            return Collections.emptySet();
        }

        Profiler.incrementCounter("StatefulAnalyzer.functionVisits");
        String funcDesc = "Control flow analysis visiting function " + ExpressionNames.getQualifiedName(function, true);
        logger.logIn("==> " + funcDesc + " starting\n", AnsiColor.GS);
        try (ScopedTimer timer = Profiler.startScope("CA.visit")) {
            PersistentSet<Machine> machines = ControlFlowAnalyzer.machinesOf(language);
            if (machines.isEmpty())
                return Collections.emptySet();
            // Read before the finally calls markProcessed, so the first call for a function sees
            // false and later calls see true.
            boolean visited = summaries.isProcessed(function);
            ReadWriteLock remaining = summaries.remaining();
            try {
                remaining.readLock().lock();
                // On a first visit dirtyNames is left null and is passed on as null.
                if (visited) {
                    // 获取需重访的定义的var
                    dirtyNames = summaries.getTracker().removeNames(function);
                    if (CollectionHelper.isEmpty(dirtyNames)) {
                        return Collections.emptySet();
                    }
                }
                // Bindings and edges are read under the read lock, so commitResults, which holds
                // the write lock, cannot interleave with them.
                resultsByName = summaries.getDeriver().bindingsFor(function, dirtyNames);
                edgesByBlock = summaries.getBindingsSet().collectEdges(function, dirtyNames);
            } finally {
                remaining.readLock().unlock();
            }
            if (visited) {  // 函数已经走过控制流分析
                // On a revisit only machines whose rule name is dirty run again, and the old
                // issues for those names are removed first.
                machines = filterByNames(machines, dirtyNames);
                if (machines.isEmpty()) {
                    return Collections.emptySet();
                }
                summaries.removeIssues(function, dirtyNames);
                summaries.printPathNames(function, dirtyNames);
                ProjectLogger.finest("Re-visit: " + function.getName());
            }
            // 对每个Rule进行控制流分析
            runControlFlowPass(machines);
        } catch (OutOfMemoryError e) {
            // Out of memory and the time limit both mark the function skipped, so isAnalyzable
            // rejects it from then on; they differ only in the profiler counter.
            ProjectLogger.severe("控制流分析异常:" + function.getName(), e);
            summaries.markSkipped(function);
            Profiler.incrementCounter("Controlflow.TooComplex.Space");
        } catch (ProcessingException e) {
            ProjectLogger.severe("控制流分析异常:" + function.getName(), e);
            summaries.markSkipped(function);
            Profiler.incrementCounter("Controlflow.TooComplex.Time");
        } catch (Throwable e) {
            // Any other failure is only logged. The function is not marked skipped, so
            // isAnalyzable does not reject it later, but the finally still marks it processed.
            ProjectLogger.severe("控制流分析异常:" + function.getName(), e);
        } finally {
            // Runs on every path through the try, including its early returns.
            summaries.markProcessed(function);
            logger.log(funcDesc + " complete");
            logger.register();
        }
        // Reached after the finally on every path without an early return, including after a
        // caught failure.
        return summaries.getTracker().removeCallees(function);
    }

    /**
     * Keeps the order of the input. Machines with a null rule are dropped.
     */
    @NotNull private PersistentSet<Machine> filterByNames(
            @NotNull PersistentSet<Machine> machines, @NotNull Set<String> dirtyNames) {
        PersistentSet<Machine> result = PersistentSet.empty();
        for (Machine machine : machines) {
            MethodSetRule rule = machine.getRule();
            // A machine is kept when its rule's name is in dirtyNames; for example, names {a} keep
            // the machine of rule a and drop the one of rule b.
            if (rule != null && dirtyNames.contains(rule.getName())) {
                result = result.append(machine);
            }
        }
        return result;
    }

    private boolean isAnalyzable(FunctionDescriptor function) {
        if (summaries.isSkipped(function)) {
            ProjectLogger.finest(String.format("Skipping blacklisted function %s.", function.getName()));
            return false;
        }
        return true;
    }

    private void runControlFlowPass(@NotNull PersistentSet<Machine> machines) {
        // Without a return type or stored basic blocks there is nothing to walk, so no results are
        // committed.
        if (method.getReturnType() == null) return;
        // The return value is discarded; the call comes before the basic-block check below.
        method.getSsa();
        if (method.getReturnType().getBasicBlock() == null) {
            ProjectLogger.fine("Function " + method.getName() + " does not have stored basic blocks");
            return;
        }
        // Tracking starts only after both checks pass, so no timeout is scheduled for a function
        // without blocks.
        beginTracking();
        try {
            ControlFlowWalker walker = new ControlFlowWalker(this, method);
            WorklistVisitor visitor = new WorklistVisitor(walker, "ControlFlow", maxIterations, checkInterval);
            // The set is copied into a mutable ArrayList so that Collections.sort can reorder it.
            List<Machine> rulez = new ArrayList<Machine>(machines);
            // Sorting by rule name gives a fixed rule order whatever the input order. Every
            // machine needs a non-null rule here.
            Collections.sort(rulez, (s1, s2) -> CompareUtils.compare(s1.getRule().getName(), s2.getRule().getName(), 1));
            // Both state sets get the same sorted rules; the boolean argument is the only
            // difference between the start set and the end set.
            StateSet initialState = new StateSet(this, rulez, method, true);
            StateSet finalState = new StateSet(this, rulez, method, false);
            visitor.visit(method.getReturnType(), initialState, finalState);
            // Reached only when the visit finished without throwing. Tracking always ends in the
            // finally block.
            commitResults();
        } finally {
            endTracking();
        }
    }

    private void beginTracking() {
        if (DebugFlag.PROFILE_FUNCTIONS.isEnabled()) {
            startTime = System.currentTimeMillis();
        }
        ProjectLogger.finest("Tracking for " + function + ": " + ControlFlowAnalyzer.processNode(function));
        // Clears any earlier timeout before a new one is scheduled.
        timedOut = false;
        TimeoutManager.schedule(this, logEnabled);
    }

    private void endTracking() {
        // Cancelled even when the visit threw, so a late callback cannot set timedOut.
        TimeoutManager.cancel(this, true);
        if (DebugFlag.PROFILE_FUNCTIONS.isEnabled()) {
            // Uses the startTime recorded in beginTracking under the same flag.
            summaries.printTiming(function, startTime);
        }
    }

    /**
     * createVulnerability gives null when no record is due, and only non-null findings reach
     * summaries.
     */
    public void reportVulnerability(MethodSetRule tracker, PathPoint point) {
        ControlFlowStateFinding issue = createVulnerability(tracker, point);
        if (issue != null) {
            recordIssue(issue);
        }
    }

    private void recordIssue(@NotNull ControlFlowStateFinding issue) {
        summaries.recordIssue(function, issue);
    }

    /**
     * Records an edge only when DEBUG is on and the rule's isEnabled2 is false. A self-loop is
     * kept only if its state has transitions.
     */
    public void addRule(MachineState source, MachineState dest,
                                 BaseExpression matcher, FlowState data) {
        // The rule is read before the DEBUG gate, so source must have a machine with a rule even
        // when DEBUG is off.
        MethodSetRule tracker = source.getMachine().getRule();
        if (ControlFlowAnalyzer.DEBUG && !tracker.isEnabled2()) {
            if (source != dest || !dest.hasNoTransitions()) {
                // data.getStateMachine() supplies the PathPoint that the GeneratedRuleNode keeps
                // as its path.
                GeneratedRuleNode edge = new GeneratedRuleNode(
                        source, dest, matcher, data.getStateMachine());
                summaries.getBindingsSet().register(function, edge);
            }
        }
    }

    /**
     * The write lock keeps the readers in analyzeFunction out while stale results are removed.
     */
    private void commitResults() {
        ReadWriteLock remaining = summaries.remaining();
        remaining.writeLock().lock();
        try {
            // Results are refreshed before edges, both with the same function and dirtyNames.
            removeResults();
            removeEdges();
        } finally {
            remaining.writeLock().unlock();
        }
    }

    private void removeResults() {
        summaries.getDeriver().refresh(function, dirtyNames);
    }

    private void removeEdges() {
        summaries.getBindingsSet().refresh(function, dirtyNames);
    }

    /**
     * Same DEBUG and isEnabled2 gate as addGeneratedEdge. It also requires the result's method to
     * have secondary meta.
     */
    public void addResult(MethodSetRule tracker, ArgumentBinding result) {
        // The rule's isEnabled2 is checked before the result's method, so a disabled rule never
        // reaches hasSecondaryMeta.
        if (ControlFlowAnalyzer.DEBUG && !tracker.isEnabled2()) {
            if (result.getMethod().hasSecondaryMeta()) {
                summaries.getDeriver().register(function, result);
            }
        }
    }

    /**
     * Returns the issue only when summaries.isDuplicateIssue reports true for it against
     * reportedVulns. Otherwise it returns null and reportVulnerability records nothing.
     */
    public ControlFlowStateFinding createVulnerability(MethodSetRule ctx, PathPoint endPoint) {
        // Logs at severe level for every candidate, including those that end up returned as null.
        ProjectLogger.severe("vuln creation - (1) - " + endPoint.getMethod().getName());
        // The trace is built from the end point alone; ctx only goes into the finding.
        PathTrace edgePath = new PathTrace(endPoint);
        ControlFlowStateFinding issue = new ControlFlowStateFinding(ctx, edgePath);
        if (summaries.isDuplicateIssue(issue, reportedVulns)) {
            return issue;
        }
        return null;
    }
}
