/*
 * Computes the taint summary of one function. It builds SSA-based flow facts, traces taint paths
 * from sources to the function's exits (return value, parameters, globals) and to sinks, and
 * stores passthroughs, outbound flows and complete source-to-sink flows in the inherited state.
 * The static analyze builds a fresh analyzer each round and restarts it whenever the processor
 * reports a reached limit. The instance analyze builds callGraphInfo, graph and filter in that
 * order, runs the phases processGlobalDefs, seedEntryPoints and processSinks, and then publishes
 * the summary, collecting the functions that must be re-analysed. processCallNode takes a call
 * site and a FlowBuilder and registers sink, source, passthrough and cleanse nodes for every
 * resolved callee; its sinkTaints and the deferredDefs and globalPassthroughDefs lists are the
 * shared state the later phases read.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements TimeoutListener so that TimeoutManager can raise the time-limit flag through
 * onTimeout while the analysis runs; the flag is only acted on where checkTimeLimit is polled.
 */
public class FunctionTaintAnalyzer extends ConstantPropagator
        implements
            TimeoutListener,
            Serializable
{
    /**
     * Signed tag set of NUMBER and XSS. applyPhpFlow drops a passthrough from a receiver to itself
     * when its combined dependencies equal this set, and processSinks guards property-accessor
     * sink paths with it.
     */
    static final SignedSet defaultDeps = SignedSet.ofSets(new TagSet(RuleTypes.NUMBER), new TagSet(RuleTypes.XSS));

    private static final boolean enabledFlag = true;

    static final boolean checkFlag = false;

    public static final boolean debugFlag = false;

    /**
     * Built at the start of analyze and null before then; its sourceStates, sinkStates, fieldEdges
     * and pairsByMethod maps supply the parameter, global, structural-sink and caller data used by
     * the later phases.
     */
    TaintSsiBuilder callGraphInfo;

    /**
     * Per-method limits from the processor. The constructor reads it before creating ruleIndex,
     * which needs it, and state.applyLimit uses it after the global-def and entry-point phases.
     */
    final AccessPathLimits sourceInfo;

    /**
     * Created after FlowAnalysis has produced graph and also installed as the inherited engine; it
     * answers sourcesFor, solve and limitSources queries and converts paths with toAccessPath.
     */
    TaintFunctionAnalyzer filter;

    /**
     * Rule effects of the analysed method itself, looked up once through ruleIndex in the
     * constructor.
     */
    final FlowResult ruleEffects;

    ClassCleanseRule funcFlow;

    /**
     * One WorklistTraversal per location, created on first request by getTaintInfo and reused for
     * every later parameter fact at the same location.
     */
    private final Map<Location, WorklistTraversal> taintCache = new HashMap<>();

    final AnalysisCache ruleIndex;

    /**
     * Global taints gathered by recordTaint as (class, access path, taint path) triples;
     * reportAccessors hands them to factory.updateGlobals, and resetPending empties them.
     */
    private final List<Triple<ClassDescriptor, ElementPath, TaintPath>> globalTaints = new ArrayList<>();

    /**
     * Raised by onTimeout and cleared again by checkTimeLimit when it throws, so one expiry causes
     * at most one ProcessingException.
     */
    private boolean timeLimitHit;

    private final long timeoutMillis;

    private static final long timeoutSeconds = 180L;

    /**
     * Flow graph produced from callGraphInfo and the SSA blocks; the filter and each
     * WorklistTraversal work on it.
     */
    private KeyedSourceTable graph;

    /**
     * Functions queued for re-analysis by reportCallers and countUpdatedCallers; analyze returns
     * this very set, not a copy.
     */
    private final Set<FunctionDescriptor> callersToReanalyze = new HashSet<>();

    /**
     * buildTimer and visitTimer run on every analysis; the other scoped timers below are started
     * only when profileEnabled is true.
     */
    private ScopedTimer buildTimer = Profiler.timer("Taint.FA.Builder");
    private ScopedTimer visitTimer = Profiler.timer("Taint.FA.visit");
    private ScopedTimer globalDefsTimer = Profiler.timer("Taint.FA.visit.globalDefs");
    private ScopedTimer returnsTimer = Profiler.timer("Taint.FA.visit.returns");
    private ScopedTimer returnParamsTimer = Profiler.timer("Taint.FA.visit.returns.params");
    private ScopedTimer returnGlobalsTimer = Profiler.timer("Taint.FA.visit.returns.globals");
    private ScopedTimer sinksTimer = Profiler.timer("Taint.FA.visit.sinks");
    private ScopedTimer usesTimer = Profiler.timer("Taint.FA.visit.sinks.uses");
    private ScopedTimer structuralTimer = Profiler.timer("Taint.FA.visit.sinks.structural");
    private ScopedTimer processSinkTimer = Profiler.timer("Taint.FA.visit.sinks.processSinkTaint");
    private ScopedTimer processSinkTimer1 = Profiler.timer("Taint.FA.visit.sinks.processSinkTaint.1");
    private ScopedTimer processSinkTimer2 = Profiler.timer("Taint.FA.visit.sinks.processSinkTaint.2");
    private ScopedTimer digestTimer = Profiler.timer("Taint.FA.visit.digestOutboundTaint");

    private static final boolean profileEnabled = false;

    /**
     * analyze calls onProgress each time the global run counter reaches a multiple of this value,
     * e.g. on runs 5000, 10000 and 15000.
     */
    private static final int PROGRESS_INTERVAL = 5000;

    /**
     * Static set shared by all analyzer instances; recordTaint adds to it, and bumps a profile
     * counter for each new triple, only when countGlobalNodes is true.
     */
    private static final Set<Triple<ClassDescriptor, ElementPath, TaintPath>> globalFactSet = new SynchronizedPersistentSet<>();

    private static final boolean countGlobalNodes = false;

    /**
     * Call nodes whose target receiver is GLOBALS; processGlobalDefs asserts that kind and turns
     * each one into global taints or outbound flows.
     */
    final List<MethodCallNode> globalPassthroughDefs = new ArrayList<>();

    /**
     * Definitions replayed as sinks in the first part of processSinks, each with its own buildEF
     * as the path factory.
     */
    final List<BaseCheckAnalysis> deferredDefs = new ArrayList<>();

    /**
     * Merger passed to getOrCreateAt when processCallNode registers sink definitions, so that
     * definitions reaching the same place are combined.
     */
    private final VarAssigner<BaseCheckAnalysis> defsMerger = new DeferredDefMerger(this);

    final Map<FunctionCall, AbstractCleanseRule> callResults = new HashMap<>();

    /**
     * Per-call tasks for return values, argument copies, singleton defs and va_arg flows, filled
     * by processCallNode, addArgumentDefs and addCompactDefs.
     */
    final KeyedMap<FunctionCall, PropagationTask> sinkTaints = new KeyedMap<>();

    /**
     * Gives each (callee name, node) pair a small number for log lines; targetCounter holds the
     * next free number.
     */
    private HashMap<Pair<String, ProgramNode>, Integer> targetIds = new HashMap<>();

    private int targetCounter = 0;

    /**
     * A path of one REFERENCE element; taintOf returns it for pointer-like values, so a taint
     * lands on the pointed-to content.
     */
    static ElementPath returnTaint = ElementPath.append(ElementPath.EMPTY, ElementPath.REFERENCE);

    static final SignedTag additiveTaintI = new SignedTag(Sign.PLUS, RuleTypes.COMPARISON);

    static final SignedTag additiveTaintJ = new SignedTag(Sign.PLUS, RuleTypes.LOOP_BOUND);

    /**
     * Shared task added to sinkTaints for va_arg calls when the analysed method is itself
     * variadic.
     */
    final PropagationTask vaArgTaint = new VarArgRule(this);

    /**
     * Passthrough with an empty element list, used for the synthetic copies from arguments to
     * RETURN slots and from the va_arg argument to the return value.
     */
    static final WeightedEdge identityTransform = new SimplePassThrough(new ElementList());

    private TaintAnalyzer budget;

    /**
     * Memo for hasTaintFlow, keyed by call; both true and false answers are stored.
     */
    private Map<FunctionCall, Boolean> taintedCallCache = new HashMap<>();

    /**
     * Only prepares per-method data; no flow facts are built until the instance analyze runs.
     */
    public FunctionTaintAnalyzer(TaintAnalyzer budget, FunctionDescriptor method, FunDecl block,
                                 AnalysisEngine session, TaintModel processor) {
        super(method, block, session, processor);
        this.sourceInfo = processor.sourceInfo(method);
        // sourceInfo must be assigned before this line, since the cache is built with it.
        this.ruleIndex = new AnalysisCache(processor, sourceInfo);
        this.ruleEffects = ruleIndex.effects(method);
        // three hours
        this.timeoutMillis = 10800000L;
        env.log("==> " + method.getName());
        this.budget = budget;
    }

    /**
     * Returns the functions to re-analyse because this summary changed; hidden methods are skipped
     * with an empty set.
     */
    public static Set<FunctionDescriptor> analyze(
            TaintAnalyzer budget,
            FunctionDescriptor method,
            FunDecl blockAnalyzer,
            AnalysisEngine session,
            TaintModel processor)
    {
        if (method.isHidden()) return Collections.emptySet();
        try (ScopedTimer timer = Profiler.startScope("Taint.FunctionAnalyzer.run")) {
            // Each LimitReachedException makes the processor restart the method with the
            // exception's cause and a new analyzer is built, so the loop ends only by a return,
            // another exception, or cancellation detected by checkCancelled.
            while (true) {
                session.checkCancelled();
                try {
                    return new FunctionTaintAnalyzer(budget, method, blockAnalyzer, session, processor).analyze();
                } catch (LimitReachedException ex) {
                    LoggerHolder.getLogger().error(method.getFullName() + ":limit\u5f02\u5e38");
                    Profiler.incrementCounter("Taint.restart");
                    processor.restart(method, ex.cause);
                }
            }
        }
    }

    /**
     * Called by TimeoutManager once timeoutMillis has passed; it only sets the flag, and the work
     * stops at the next checkTimeLimit call.
     */
    @Override
    public void onTimeout() {
        this.timeLimitHit = true;
    }

    /**
     * Polled inside the long loops; clears the flag before throwing, and the ProcessingException
     * it throws makes analyze reset and publish the initial state.
     */
    private void checkTimeLimit() {
        if (timeLimitHit) {
            timeLimitHit = false;
            throw new ProcessingException(new LogMessage(6, "FunctionAnalyzer time limit exceeded"));
        }
    }

    /**
     * Order matters: the SSA builder, flow graph and filter must exist before the three visit
     * phases, and the reporting calls must come after them because they publish state and
     * globalTaints.
     */
    private Set<FunctionDescriptor> analyze() {
        timeLimitHit = false;
        boolean needRestart = false;
        // The timer is cancelled in the outermost finally, so it is removed on success and on
        // every exception.
        TimeoutManager.schedule(this, timeoutMillis);
        Set<FunctionDescriptor> callers;
        try {
            ProjectLogger.info("Taint.FunctionAnalyzer visit: " + method.getFullName()
                    + "(" + method.getParamTypes().length + ") (" + sourceInfo + ")");

            env.enter(method);

            // The counter is global across methods, so onProgress fires on every
            // PROGRESS_INTERVAL-th analysed function in total, not per method.
            if (Profiler.incrementCounter("Taint.FunctionAnalyzer.run") % PROGRESS_INTERVAL == 0L)
                onProgress();

            env.log(() -> "  (" + sourceInfo + ")");

            try (ScopedTimer timer = buildTimer.start()) {
                // Building callGraphInfo is the step that fills the SSA-based fact maps; the three
                // visit phases depend on it.
                callGraphInfo = new TaintSsiBuilder(this);
            }

            cache.checkCancelled();
            checkTimeLimit();
            // Warms the rule-effects cache before the flow analysis starts.
            registerCallees();

            Graph blocks = context.getSsa();
            // graph depends on callGraphInfo, the filter depends on graph, and funcFlow is built
            // after the filter is installed as the engine.
            this.graph = FlowAnalysis.analyze(callGraphInfo, false, blocks);
            filter = new TaintFunctionAnalyzer(this, this.graph);
            this.engine = filter;
            this.funcFlow = new ClassCleanseRule(this);

            // visitTimer is stopped in the matching finally even if a phase throws, together with
            // the budget and env bookkeeping.
            visitTimer.start();
            try {
                if (profileEnabled) globalDefsTimer.start();
                try {
                    processGlobalDefs();
                } finally {
                    if (profileEnabled) globalDefsTimer.stop();
                }

                if (profileEnabled) returnsTimer.start();
                try {
                    seedEntryPoints();
                } finally {
                    if (profileEnabled) returnsTimer.stop();
                }

                if (profileEnabled) sinksTimer.start();
                try {
                    processSinks();
                } finally {
                    if (profileEnabled) sinksTimer.stop();
                }

                // Publishes the method summary first, queuing callers if it changed, then
                // publishes the global taints, queuing members of changed classes.
                reportCallers();
                reportAccessors();

                // callers refers to the same set object, so a reset and re-report in the outer
                // finally changes what is finally returned.
                callers = callersToReanalyze;
            } finally {
                visitTimer.stop();
                // The budget's count for this method is passed to env.leave; the outer finally
                // asks the budget again to decide on a reset.
                int visitCount = budget.processNode(method);
                this.env.leave(method, state, 0, visitCount);
                ProjectLogger.info("Taint.FunctionAnalyzer: " + method.getFullName()
                        + "(" + method.getParamTypes().length + ")"
                        + "\nMaxFilterIn:  " + filter.maxFilterIn
                        + "\nMaxFilterOut: " + filter.maxFilterOut);
            }
        } catch (Throwable t) {
            // methods that throw these exceptions need to be visited at a later point
            if (t instanceof ProcessingException ||
                    t instanceof OutOfMemoryError ||
                    t instanceof CancelException ||
                    t instanceof StackOverflowError)
            {
                // Time-limit, memory, stack and cancellation failures mark the run for a reset;
                // every throwable is rethrown unchanged after this.
                needRestart = true;
            }
            throw t;
        } finally {
            try {
                // On a reset the method's state goes back to the factory's initial state and is
                // published again, so callers are queued against that state instead of a partial
                // result.
                if (budget.processNode(method) >= LocationUtils.percentThreshold || needRestart) {
                    resetPending();
                    reportCallers();
                    reportAccessors();
                }
            } finally {
                // Nested finally so the timer is cancelled even if the reset or report throws.
                TimeoutManager.cancel(this, true);
            }
        }
        return callers;
    }

    /**
     * Replaces the state with the initial one and drops gathered global taints and queued
     * functions; reportCallers and reportAccessors then publish from this clean start.
     */
    private void resetPending() {
        state = factory.initialState(method);
        globalTaints.clear();
        callersToReanalyze.clear();
    }

    /**
     * Progress hook reached every PROGRESS_INTERVAL runs; its body is empty.
     */
    private void onProgress() {
    }

    /**
     * Sources are collected from every block without successors (the exits, where the facts are
     * stored), then each resolved fact is applied to its receiver. The state is attached to the
     * source info afterwards.
     */
    private void seedEntryPoints() {
        Graph blocks = context.getSsa();
        KeyedMap sources = new KeyedMap<>();
        for (BasicBlock block : blocks) {
            if (block.getSuccs().isEmpty())
                collectBlockSources(block, sources);
        }

        // Sources are keyed by receiver; for each receiver, filter.limitSources may trim the
        // collected facts before each remaining fact's node is applied with no tail element.
        for (ReceiverRef target : (Set<ReceiverRef>) sources.keys()) {
            cache.checkCancelled();
            for (Iterator iterator = filter.limitSources(sources.get(target)).iterator(); iterator.hasNext(); ) {
                Fact fact = (Fact) iterator.next();
                applyPhpFlow(target, fact.node, null);
            }
        }

        // The limit is applied once after every receiver has been processed, not per fact.
        state.applyLimit(sourceInfo);
    }

    /**
     * True when the type metadata forces a global (singleton) value; false for a null meta.
     */
    private boolean hasTaintSpec(@Nullable TypeMeta meta) {
        if (meta != null && meta.getForcedGlobal() != null) return true;
        return false;
    }

    /**
     * Gathers exit facts for one block into sources under three kinds of receiver: RETURN for the
     * returned value, a parameter kind for each parameter fact of this block, and GLOBALS for each
     * global fact of this block.
     */
    public void collectBlockSources(BasicBlock block, KeyedMap<ReceiverRef, PathChainNode> sources) {
        TypeRef returnType = method.getReturnType();
        boolean isTaintSpec = returnType != null && hasTaintSpec(returnType.getTypeMeta());
        Statement last = block.getLastInsn();
        // A return is skipped when the function's return type forces a global, and also when the
        // value is null or the return is tool generated.
        if (last instanceof TerminalStatement && !isTaintSpec) {
            TerminalStatement ret = (TerminalStatement) CompareUtils.cast(last);
            ResolvedType value = ret.getLinkedNode();
            if (value != null && !ret.isToolGenerated()) {
                List paths = filter.sourcesFor(value);
                Expression expr = null;
                PathNode pathNode = null;
                if (value instanceof Expression) {
                    expr = (Expression) value;
                    pathNode = expr.toPair();
                }
                // Every path reaching the returned value is wrapped with a return node, so the
                // return step appears in the recorded chain.
                ReturnNode returnNode = tracker.createReturnNode(method, ret, pathNode, expr);
                List wrapped = new ReturnPathWrapper(this, returnNode).transformAll(paths);
                sources.putAll(new ReceiverRef(ReceiverKind.RETURN, ElementPath.EMPTY), wrapped);
            }
        }

        if (profileEnabled) returnParamsTimer.start();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) (Set) callGraphInfo.sourceStates.entrySet()) {
                cache.checkCancelled();
                checkTimeLimit();
                ParamFact fact = (ParamFact) entry.getKey();
                // Only facts recorded for this block are used; facts are matched by identity.
                if (fact.method == block) {
                    VariableDeclaration element = fact.parameter;
                    NodeRef ref = (NodeRef) entry.getValue();
                    ReceiverKind kind = ReceiverKind.ofVariable(element);
                    // The traversal is cached per location, so a second fact at the same location
                    // reuses it.
                    List paths = getTaintInfo(ref).collect(ref);
                    sources.putAll(new ReceiverRef(kind, ElementPath.EMPTY), paths);
                }
            }
        } finally {
            if (profileEnabled) returnParamsTimer.stop();
        }

        if (profileEnabled) returnGlobalsTimer.start();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) (Set) callGraphInfo.sinkStates.entrySet()) {
                checkTimeLimit();
                GlobalFact fact = (GlobalFact) entry.getKey();
                if (fact.method == block) {
                    ClassDescriptor owner = fact.key;
                    NodeRef ref = (NodeRef) entry.getValue();
                    // Copied into a new list so that removing self-feeding paths does not change
                    // the solver's result.
                    List paths = new ArrayList<>(filter.solve(ref));
                    Iterator iterator = paths.iterator();
                    while (iterator.hasNext()) {
                        PathChainNode node = (PathChainNode) iterator.next();
                        // a global never feeds itself
                        if (node.getRoot() instanceof GlobalSource
                                && ((GlobalSource) CompareUtils.cast(node.getRoot())).getSource() == owner) {
                            iterator.remove();
                        }
                    }
                    // The receiver path holds one ValueElement naming the class; recordTaint later
                    // reads this last element to find the class for a global taint.
                    sources.putAll(new ReceiverRef(ReceiverKind.GLOBALS,
                            ElementPath.append(ElementPath.EMPTY, new ValueElement(owner))), paths);
                }
            }
        } finally {
            if (profileEnabled) returnGlobalsTimer.stop();
        }
    }

    /**
     * Synchronized lazy lookup; a missing traversal is created and stored, so each location has
     * exactly one instance in this analyzer.
     */
    private synchronized WorklistTraversal getTaintInfo(NodeRef access) {
        Location location = (Location) CompareUtils.cast(access.node);
        WorklistTraversal traversal = taintCache.get(location);
        if (traversal == null) {
            traversal = new WorklistTraversal(this, graph, location);
            taintCache.put(location, traversal);
        }
        return traversal;
    }

    /**
     * Writes the header and then each path rendered with arrows as warnings.
     */
    private static void logPaths(String header, List<PathChainNode> paths) {
        ProjectLogger.warning(header);
        for (PathChainNode path : paths) {
            ProjectLogger.warning(path.render(" --> "));
        }
    }

    /**
     * Two sink sources are handled: deferred definitions with their own factories, then structural
     * sinks from callGraphInfo.fieldEdges, whose node is classified by its parent as assignment,
     * call, return or plain expression.
     */
    private void processSinks() {
        if (profileEnabled) usesTimer.start();
        try {
            for (BaseCheckAnalysis def : deferredDefs) {
                this.cache.checkCancelled();
                emitFlow(def.getValues(), def, null,
                        (elements, path, binding) -> def.buildEF(elements, path, (Pair) binding));
            }
        } finally {
            if (profileEnabled) usesTimer.stop();
        }

        if (profileEnabled) structuralTimer.start();
        try {
            for (Map.Entry entry : (Iterable<Map.Entry>) callGraphInfo.fieldEdges.entries()) {
                this.cache.checkCancelled();
                checkTimeLimit();
                ResolvedType sinkNode = (ResolvedType) entry.getKey();
                // Climbs to the outermost enclosing expression so the sink is classified by the
                // statement that holds the whole expression.
                while (sinkNode.getParent() instanceof Expression) {
                    sinkNode = (Expression) sinkNode.getParent();
                }
                ResolvedType sinkRoot = sinkNode;
                for (Quad quad : (Collection<Quad>) entry.getValue()) {
                    // Reset for each quad because the SSA walk below can move sinkNode to an
                    // earlier definition.
                    sinkNode = sinkRoot;
                    List paths = this.filter.sourcesFor(sinkNode);
                    ElementPath sinkPath = (ElementPath) quad.third;
                    Reason sinkReason = (Reason) quad.first;
                    RuleSetFilter sinkFilter = (RuleSetFilter) quad.second;
                    // A non-empty sink path narrows each path to the sub-element at that path
                    // before flows are emitted.
                    if (((ElementPath) quad.third).size() > 0) {
                        paths = new ExtractNodeFactory(this.filter, (ElementPath) quad.third).transformAll(paths);
                    }
                    // Each flow built here ends in a sinkPath for the quad's rule, filter and
                    // path; the binding argument is not read.
                    TriFunction<ElementList, ElementPath, Pair<LoadedRule, ResolutionTarget>, TaintPath> transfer =
                            (elements, path, binding) -> this.factory.sinkPath(
                                    (CheckedRule) sinkReason.getRule(), elements, sinkFilter, sinkPath);

                    // When the sink is the assignment target, one exact typed node is emitted at
                    // the assignment; otherwise the value is traced back through named SSA
                    // variables.
                    if (sinkNode.getParent() instanceof Assignment) {
                        Assignment assignment = (Assignment) sinkNode.getParent();
                        if (assignment.getTarget() == sinkNode) {
                            emitFlow(paths, null,
                                    tracker.createTypedNode(this.method, sinkReason, (Statement) sinkNode.getParent(),
                                            ((Expression) sinkNode).toPair(), (Expression) sinkNode, IssueType.EXACT),
                                    transfer);
                            continue;
                        }
                        // follow SSA definitions back to the assignment that produced the value
                        for (; assignment.getTarget() instanceof VarNode && ((VarNode) assignment.getTarget()).isNamedVar();
                             assignment = (Assignment) sinkNode.getParent())
                        {
                            SsaVariable ssa = assignment.getTarget().toSubject();
                            if (ssa == null) break;
                            LocalOperand defOp = null;
                            // Takes the first local use whose definition is a call child or the
                            // right side of an assignment; the walk stops when no such use exists,
                            // no SSA variable exists, or the new node's parent is not an
                            // assignment.
                            for (Operand operand : ssa.getUses()) {
                                if (!(operand instanceof LocalOperand)) continue;
                                ResolvedType use = ((LocalOperand) operand).getDefinition();
                                if (use.getParent() instanceof FunctionCall
                                        || use.getParent() instanceof Assignment
                                        && ((Assignment) use.getParent()).getValue() == use)
                                {
                                    defOp = (LocalOperand) operand;
                                    break;
                                }
                            }
                            if (defOp == null) break;
                            sinkNode = defOp.getDefinition();
                            if (!(sinkNode.getParent() instanceof Assignment)) break;
                        }
                    }

                    // Calls whose resolved function is an IntTypeSymbol are not treated as call
                    // sinks here and fall through to the later cases.
                    if (sinkNode.getParent() instanceof FunctionCall
                            && !(((FunctionCall) sinkNode.getParent()).resolveFunction() instanceof IntTypeSymbol))
                    {
                        FunctionCall call = (FunctionCall) CompareUtils.cast(sinkNode.getParent());
                        FunctionDescriptor function = (FunctionDescriptor) quad.fourth;
                        // Without a function in the quad there is no resolution target, and the
                        // scaled node gets null.
                        ResolutionTarget taintNode = function == null ? null : makeTaintNode(call, function);
                        ReceiverKind recvKind = ReceiverKind.ofParameterProperty((Expression) sinkNode);
                        ReceiverRef recv = new ReceiverRef(recvKind, ElementPath.EMPTY);
                        // For a property-accessor name, each path is wrapped with a guard on
                        // defaultDeps; a path whose wrapping conflicts is dropped and the rest
                        // continue.
                        if (sinkNode instanceof NamedNode && !paths.isEmpty()
                                && ExpressionNames.isPropertyAccessor(((NamedNode) sinkNode).getReferencedName())) {
                            List<PathChainNode> guarded = new ArrayList<>();
                            for (PathChainNode path : (List<PathChainNode>) paths) {
                                try {
                                    guarded.add(new GuardedFlowEdge(this.filter, path, defaultDeps));
                                } catch (ConflictException ex) { }
                            }
                            paths = guarded;
                        }
                        emitFlow(paths, null, tracker.createScaledNode(taintNode, this.method, call, sinkReason, recv,
                                sinkNode.getLocation(), null, null, IssueType.EXACT), transfer);
                        continue;
                    }
                    // A sink inside a return statement records a typed return node with the
                    // returned expression and its path, when that value is an expression.
                    if (sinkNode.getParent() instanceof TerminalStatement) {
                        TerminalStatement ret = (TerminalStatement) sinkNode.getParent();
                        Expression expr = null;
                        PathNode pathNode = null;
                        if (ret.getLinkedNode() instanceof Expression) {
                            expr = (Expression) ret.getLinkedNode();
                            pathNode = ConstantPropagator.pathOf(expr);
                        }
                        emitFlow(paths, null,
                                tracker.createTypedReturnNode(this.method, ret, pathNode, expr, sinkReason), transfer);
                        continue;
                    }
                    if (sinkNode instanceof Expression) {
                        Expression expr = (Expression) sinkNode;
                        emitFlow(paths, null, tracker.createReadNode(sinkReason, this.method, expr), transfer);
                        continue;
                    }
                    // No parent or node kind matched, so nothing is emitted for this quad; only a
                    // warning and the rule id are logged.
                    ProjectLogger.warning(20368, new Object[0]);
                    ProjectLogger.info("Rule " + ((CheckedRule) sinkReason.getRule()).getId()
                            + ", node " + sinkNode + ", parent " + sinkNode.getParent());
                }
            }
        } finally {
            if (profileEnabled) structuralTimer.stop();
        }
    }

    /**
     * Walks from the given node up to the root and records, for each passthrough call that has
     * taint flow, the resolution target used on this path. Returns null when there is none. For a
     * call seen twice, the entry nearer the root overwrites the other.
     */
    private Map<FunctionCall, ResolutionTarget> collectTargets(PathChainNode path) {
        Map<FunctionCall, ResolutionTarget> targets = null;
        for (PathChainNode node = path; node != null; node = node.getParent()) {
            if (node instanceof PassthroughSource) {
                PassthroughSource source = (PassthroughSource) CompareUtils.cast(node);
                FunctionCall call = source.transfer.call;
                if (hasTaintFlow(call)) {
                    if (targets == null) {
                        targets = new HashMap<>();
                    }
                    targets.put(call, source.transfer.callSpec);
                }
            }
        }
        return targets;
    }

    /**
     * Rejects a combination that would resolve one call to two different targets. Example: if
     * targets maps call c to T1 and methodB is c with targetB T2, the result is false; with
     * targetB T1 it is true. A null map or null method skips that check.
     */
    private boolean isCompatible(Map<FunctionCall, ResolutionTarget> targets,
                                 FunctionCall methodA, ResolutionTarget targetA,
                                 FunctionCall methodB, ResolutionTarget targetB)
    {
        if (methodA != null && targets != null) {
            ResolutionTarget known = targets.get(methodA);
            if (known != null && known != targetA)
                return false;
        }
        if (methodB != null && targets != null) {
            ResolutionTarget known = targets.get(methodB);
            if (known != null && known != targetB)
                return false;
        }
        // Both sides name the same call with different targets; this is rejected only when that
        // call has taint flow.
        if (methodA != null && methodA == methodB && targetA != targetB && hasTaintFlow(methodA))
            return false;
        return true;
    }

    /**
     * Returns true only when the call has a default property and its enclosing statement is in a
     * basic block with at least one instruction; each answer is memoised per call.
     */
    private boolean hasTaintFlow(FunctionCall call) {
        Boolean has = taintedCallCache.get(call);
        if (has != null) return has;
        if (ReceiverKind.findDefaultProperty(call) == null) {
            taintedCallCache.put(call, false);
            return false;
        }
        BasicBlock block = call.getEnclosingStatement().getBasicBlock();
        if (block == null) {
            taintedCallCache.put(call, false);
            return false;
        }
        if (block.getInsnCount() == 0) {
            taintedCallCache.put(call, false);
            return false;
        }
        taintedCallCache.put(call, true);
        return true;
    }

    /**
     * For each path, the chain is split into the root's element (flowXp) and the rest (inlineXp),
     * then dispatched on the propagator kind. A ConflictException skips just that path; the loop
     * continues with the next one.
     */
    private void emitFlow(List<PathChainNode> paths,
                          BaseCheckAnalysis propagatorNode,
                          ListElement flowStart,
                          TriFunction<ElementList, ElementPath, Pair<LoadedRule, ResolutionTarget>, TaintPath> factoryFunc)
    {
        if (profileEnabled) processSinkTimer.start();
        try {
            for (PathChainNode path : paths) {
                try {
                    // Targets fixed by passthroughs on this path, used by isCompatible to drop
                    // joins that mix different resolutions of one call.
                    Map<FunctionCall, ResolutionTarget> targets = collectTargets(path);
                    ElementList inlineXp = new ElementList();
                    ElementList flowXp = new ElementList();
                    // With first set, the root's element goes to flowXp and every later element to
                    // inlineXp.
                    applyToChainFlag(path, inlineXp, true, flowXp);

                    // A multi-entry propagator joins its entries with the path's sources; the root
                    // kind chooses between the passthrough join, the global join and the per-entry
                    // emission below.
                    if (propagatorNode instanceof MultiEntryAnalysis) {
                        MultiEntryAnalysis multiEntry = (MultiEntryAnalysis) CompareUtils.cast(propagatorNode);
                        if (path.getRoot() instanceof MultiSourceEdge) {
                            MultiSourceEdge mse = (MultiSourceEdge) CompareUtils.cast(path.getRoot());
                            BiFunction<ElementList, Pair, TaintPath> sourceFunc = (elements, binding) -> {
                                ReceiverRef source = ((TypedValue) binding.getLeft()).getLabel();
                                ElementList chain = mse.source.buildPath((ResolutionTarget) binding.getRight(), elements,
                                        source, ((TypedValue) binding.getLeft()).getAnnotation());
                                return factory.sourcePath(((TypedValue) binding.getLeft()).getValue(),
                                        ((ResolutionTarget) binding.getRight()).getMethod(), source, chain);
                            };
                            // sourceFunc builds a source path for each (typed value, target)
                            // binding of the multi-source root, using flowXp as the element list.
                            addPassthroughPaths(multiEntry.classInfo, mse.source.getProcedure(), targets, path, inlineXp,
                                    multiEntry, sourceFunc, factoryFunc, flowXp);
                            continue;
                        }
                        if (path.getRoot() instanceof GlobalSource) {
                            ClassDescriptor owner = ((GlobalSource) CompareUtils.cast(path.getRoot())).getSource();
                            TriFunction<ElementList, ElementPath, TaintNode, TaintPath> sourceFunc =
                                    (elements, sourcePath, rule) -> factory.globalPath(rule, owner, sourcePath, elements);
                            // For a global root, sourceFunc builds a global path for the owner
                            // class from each rule and source path.
                            addMultiEntryPaths(multiEntry.classInfo, targets, path, inlineXp, multiEntry,
                                    sourceFunc, factoryFunc, flowXp);
                            continue;
                        }
                        // Entries are restricted to the path's output path, and an entry is
                        // skipped when the path already depends on the propagator location plus
                        // the entry path.
                        for (Triple entry : multiEntry.entries.restrictTo(path.getOutputPath())) {
                            if (path.dependsOn(ElementPath.concat(multiEntry.getLocation(), (ElementPath) entry.getLeft())))
                                continue;
                            for (Pair binding : (PersistentList<Pair>) (PersistentList) entry.getRight()) {
                                emitFlowPath(multiEntry.classInfo, targets, path,
                                        multiEntry.createForPair((ElementPath) entry.getLeft(), binding), inlineXp,
                                        (ElementPath) entry.getLeft(), (ElementPath) entry.getMiddle(),
                                        binding, factoryFunc, flowXp);
                            }
                        }
                        continue;
                    }
                    // For a field cleanse rule, one flow is emitted per (filter, rule) pair with
                    // empty inline and propagator paths.
                    if (propagatorNode instanceof FieldCleanseRule) {
                        FieldCleanseRule fieldRule = (FieldCleanseRule) CompareUtils.cast(propagatorNode);
                        for (Pair rule : fieldRule.pairs) {
                            emitFlowPath(fieldRule.classInfo, targets, path,
                                    fieldRule.buildResult((RuleSetFilter) rule.getLeft(), (Pair) rule.getRight()),
                                    inlineXp, ElementPath.EMPTY, ElementPath.EMPTY, (Pair) rule.getRight(),
                                    factoryFunc, flowXp);
                        }
                        continue;
                    }
                    // Without a propagator node the caller's flowStart element is used as the
                    // start, with empty inline and propagator paths.
                    emitFlowPath(null, targets, path, flowStart, inlineXp,
                            ElementPath.EMPTY, ElementPath.EMPTY, null, factoryFunc, flowXp);
                } catch (ConflictException ex) {
                    ProjectLogger.debug("skipping infeasible path", ex);
                }
            }
        } finally {
            if (profileEnabled) processSinkTimer.stop();
        }
    }

    /**
     * Joins global-root source paths with multi-entry definition paths. For each path triple,
     * bindings are restricted by the triple's middle path; one source path is built per rule and
     * joined with a definition path for each target pair. isCompatible checks only the propagator
     * side here.
     */
    private void addMultiEntryPaths(FunctionCall propagatorMethod,
                                    Map<FunctionCall, ResolutionTarget> targets,
                                    PathChainNode path,
                                    ElementList inlineXp,
                                    MultiEntryAnalysis flowNode,
                                    TriFunction<ElementList, ElementPath, TaintNode, TaintPath> sourceFactory,
                                    TriFunction<ElementList, ElementPath, Pair<LoadedRule, ResolutionTarget>, TaintPath> defFactory,
                                    ElementList flowXp) throws ConflictException
    {
        if (profileEnabled) processSinkTimer1.start();
        try {
            PathConstraint bindings = flowNode.entries;
            // A binding is skipped when the path already depends on the propagator location plus
            // the binding path, as in emitFlow.
            for (Triple entry : path.triples()) {
                for (Triple binding : (Iterable<Triple>) bindings.restrictTo((ElementPath) entry.getMiddle())) {
                    if (path.dependsOn(ElementPath.concat(flowNode.getLocation(), (ElementPath) binding.getLeft())))
                        continue;
                    for (TaintNode rule : (PersistentList<TaintNode>) (PersistentList) entry.getRight()) {
                        TaintPath sourcePath = sourceFactory.apply(flowXp, (ElementPath) entry.getLeft(), rule);
                        for (Pair target : (PersistentList<Pair>) (PersistentList) binding.getRight()) {
                            ListElement element = flowNode.createForPair((ElementPath) binding.getLeft(), target);
                            TaintPath defPath = defFactory.apply(new ElementList(Collections.singletonList(element)),
                                    (ElementPath) binding.getLeft(), target);
                            if (!isCompatible(targets, null, null, propagatorMethod,
                                    target == null ? null : (ResolutionTarget) target.getRight()))
                                continue;
                            // Each compatible (source, definition) pair becomes one complete flow
                            // in state.
                            state.addFlow(factory.join(sourcePath, defPath, inlineXp));
                        }
                    }
                }
            }
        } finally {
            if (profileEnabled) processSinkTimer1.stop();
        }
    }

    /**
     * Same cross product as addMultiEntryPaths, but the triple's right side holds (typed value,
     * target) pairs from a multi-source root, so the compatibility check also covers the source
     * call and its target.
     */
    private void addPassthroughPaths(FunctionCall propagatorMethod, FunctionCall targetMethod,
                                     Map<FunctionCall, ResolutionTarget> targets,
                                     PathChainNode path,
                                     ElementList inlineXp,
                                     MultiEntryAnalysis flowNode,
                                     BiFunction<ElementList, Pair, TaintPath> sourceFactory,
                                     TriFunction<ElementList, ElementPath, Pair<LoadedRule, ResolutionTarget>, TaintPath> defFactory,
                                     ElementList flowXp) throws ConflictException
    {
        if (profileEnabled) processSinkTimer1.start();
        try {
            PathConstraint bindings = flowNode.entries;
            for (Triple entry : path.triples()) {
                for (Triple binding : (Iterable<Triple>) bindings.restrictTo((ElementPath) entry.getMiddle())) {
                    if (path.dependsOn(ElementPath.concat(flowNode.getLocation(), (ElementPath) binding.getLeft())))
                        continue;
                    for (Pair source : (Set<Pair>) (Set) entry.getRight()) {
                        TaintPath sourcePath = sourceFactory.apply(flowXp, source);
                        for (Pair target : (PersistentList<Pair>) (PersistentList) binding.getRight()) {
                            ListElement element = flowNode.createForPair((ElementPath) binding.getLeft(), target);
                            TaintPath defPath = defFactory.apply(new ElementList(Collections.singletonList(element)),
                                    (ElementPath) binding.getLeft(), target);
                            // The source side uses targetMethod, the procedure of the multi-source
                            // root, with the target stored in the source pair.
                            if (!isCompatible(targets, targetMethod, (ResolutionTarget) source.getRight(),
                                    propagatorMethod, target == null ? null : (ResolutionTarget) target.getRight()))
                                continue;
                            state.addFlow(factory.join(sourcePath, defPath, inlineXp));
                        }
                    }
                }
            }
        } finally {
            if (profileEnabled) processSinkTimer1.stop();
        }
    }

    /**
     * Turns one path and its sink start into stored results, chosen by the path's root kind. An
     * input or vararg root gives an outbound relation from that input. Entry-point, source,
     * multi-source, source-edge and global roots give complete flows joined with inlineXp. Any
     * other root throws IllegalStateException.
     */
    private void emitFlowPath(FunctionCall propagatorMethod,
                              Map<FunctionCall, ResolutionTarget> targets,
                              PathChainNode path,
                              ListElement flowStart,
                              ElementList inlineXp,
                              ElementPath inlinePath,
                              ElementPath propagatorPath,
                              Pair<LoadedRule, ResolutionTarget> propInfo,
                              TriFunction<ElementList, ElementPath, Pair<LoadedRule, ResolutionTarget>, TaintPath> factoryFunc,
                              ElementList startXp) throws ConflictException
    {
        if (profileEnabled) processSinkTimer2.start();
        try {
            // An input or vararg root is no complete flow yet: it becomes an outbound relation
            // from the input receiver to the sink, which is stored on the method summary.
            if (path.getRoot() instanceof TaintInputSource || path.getRoot() instanceof VarArgNode) {
                ReceiverKind kind = path.getRoot() instanceof TaintInputSource
                        ? ((TaintInputSource) path.getRoot()).taint : ReceiverKind.DOTS;
                ElementPath inputPath = ElementPath.concat(path.getInputPath(), propagatorPath);
                ReceiverRef from = new ReceiverRef(kind, inputPath);
                // Untracked receivers yield nothing.
                if (!BaseTx.isTracked(from)) return;
                // Element order is the root element, then the inline elements, then flowStart,
                // which addChecked adds last.
                ElementList chain = new ElementList();
                chain.addAll(startXp);
                chain.addAll(inlineXp);
                chain.addChecked(flowStart);
                TaintPath flowPath = factoryFunc.apply(chain, inlinePath, propInfo);
                RelationA relation = this.factory.relation(flowPath);
                if (!isCompatible(targets, null, null, propagatorMethod,
                        propInfo == null ? null : propInfo.getRight()))
                    return;
                state.addOutbound(from, relation, env);
                return;
            }
            // An entry-point root joins an entry path, built at the entry node's location, with
            // the sink flow.
            if (path.getRoot() instanceof EntryPointSource) {
                EntryPointSource entry = (EntryPointSource) CompareUtils.cast(path.getRoot());
                TaintPath flowPath = factoryFunc.apply(new ElementList(Collections.singletonList(flowStart)),
                        inlinePath, propInfo);
                TaintPath entryPath = this.factory.entryPath(entry.node, method, entry.node.getLocation(), startXp);
                if (!isCompatible(targets, null, null, propagatorMethod,
                        propInfo == null ? null : propInfo.getRight()))
                    return;
                state.addFlow(this.factory.join(entryPath, flowPath, inlineXp));
                return;
            }
            // A source-node root yields one flow per (rule, target) pair of the source, each
            // checked against both the source's block and the propagator.
            if (path.getRoot() instanceof SourceNode) {
                SourceNode sourceNode = (SourceNode) CompareUtils.cast(path.getRoot());
                TaintPath flowPath = factoryFunc.apply(new ElementList(Collections.singletonList(flowStart)),
                        inlinePath, propInfo);
                ReceiverRef sourceRef = sourceNode.source.getPolicy();
                for (Pair rule : sourceNode.source.getPairs()) {
                    TaintNode sourceRule = (TaintNode) rule.getLeft();
                    ElementList refInline = sourceNode.source.addPair(startXp, rule);
                    TaintPath sourcePath = this.factory.sourcePath(sourceRule,
                            ((ResolutionTarget) rule.getRight()).getMethod(), sourceRef, refInline);
                    // A pair is dropped when its target disagrees with a target fixed on this
                    // path, or with the propagator's own target.
                    if (!isCompatible(targets, sourceNode.source.getBlock(), (ResolutionTarget) rule.getRight(),
                            propagatorMethod, propInfo == null ? null : propInfo.getRight()))
                        continue;
                    state.addFlow(this.factory.join(sourcePath, flowPath, inlineXp));
                }
                return;
            }
            // For a multi-source root, one flow path is built per triple without an inline path
            // and joined with each (typed value, target) source of that triple.
            if (path.getRoot() instanceof MultiSourceEdge) {
                MultiSourceEdge mse = (MultiSourceEdge) CompareUtils.cast(path.getRoot());
                for (Triple entry : path.triples()) {
                    TaintPath flowPath = factoryFunc.apply(new ElementList(Collections.singletonList(flowStart)),
                            null, propInfo);
                    for (Pair source : (PersistentList<Pair>) (PersistentList) entry.getRight()) {
                        ReceiverRef sourceRef = ((TypedValue) source.getLeft()).getLabel();
                        ElementList refInline = mse.source.buildPath((ResolutionTarget) source.getRight(), startXp,
                                sourceRef, ((TypedValue) source.getLeft()).getAnnotation());
                        TaintPath sourcePath = this.factory.sourcePath(((TypedValue) source.getLeft()).getValue(),
                                ((ResolutionTarget) source.getRight()).getMethod(), sourceRef, refInline);
                        if (!isCompatible(targets, mse.source.getProcedure(), (ResolutionTarget) source.getRight(),
                                propagatorMethod, propInfo == null ? null : propInfo.getRight()))
                            continue;
                        state.addFlow(this.factory.join(sourcePath, flowPath, inlineXp));
                    }
                }
                return;
            }
            // A source-edge root yields a single flow built from the rule of its second fact.
            if (path.getRoot() instanceof SourceEdge) {
                SourceEdge edge = (SourceEdge) CompareUtils.cast(path.getRoot());
                TaintPath sourcePath = this.factory.rulePath(edge.fact2.getRule(), startXp);
                TaintPath flowPath = factoryFunc.apply(new ElementList(Collections.singletonList(flowStart)),
                        inlinePath, propInfo);
                if (isCompatible(targets, null, null, propagatorMethod,
                        propInfo == null ? null : propInfo.getRight())) {
                    state.addFlow(this.factory.join(sourcePath, flowPath, inlineXp));
                }
                return;
            }
            if (path.getRoot() instanceof GlobalSource) {
                GlobalSource global = (GlobalSource) CompareUtils.cast(path.getRoot());
                for (Triple entry : path.triples()) {
                    TaintPath flowPath = factoryFunc.apply(new ElementList(Collections.singletonList(flowStart)),
                            inlinePath, propInfo);
                    for (TaintNode rule : (PersistentList<TaintNode>) (PersistentList) entry.getRight()) {
                        TaintPath sourcePath = this.factory.globalPath(rule, global.getSource(),
                                (ElementPath) entry.getLeft(), startXp);
                        if (!isCompatible(targets, null, null, propagatorMethod,
                                propInfo == null ? null : propInfo.getRight()))
                            continue;
                        state.addFlow(this.factory.join(sourcePath, flowPath, inlineXp));
                    }
                }
                return;
            }
            // Reached for any root kind not handled above.
            throw new IllegalStateException(path.getRoot().getClass().getName());
        } finally {
            if (profileEnabled) processSinkTimer2.stop();
        }
    }

    /**
     * factory.update reports whether the stored summary changed; only then are the method's
     * out-neighbours queued and logged.
     */
    private void reportCallers() {
        if (factory.update(method, state)) {
            Set<FunctionDescriptor> callers = method.getOutNeighbors();
            StringBuilder logMsg = new StringBuilder();
            logMsg.append("TaintModel update: " + method.getSimpleName()
                    + "(" + method.getParamTypes().length + ") "
                    + state
                    + ", queueing "
                    + callers.size() + " callers:");
            // Iterates over a copy of the neighbour set while adding to callersToReanalyze.
            for (FunctionDescriptor caller : new ArrayList<>(callers)) {
                logMsg.append("  " + caller.getFullName());
                callersToReanalyze.add(caller);
            }
            env.log(logMsg.toString());
        }
    }

    /**
     * For each class whose global taints changed, its inner and field members are queued, expanded
     * through members with truncated effects.
     */
    private void reportAccessors() {
        for (ClassDescriptor owner : factory.updateGlobals(method, globalTaints, env)) {
            StringBuilder logMsg = new StringBuilder();
            Set<FunctionDescriptor> visited = new VisitedSet<>();
            int callerCount = countUpdatedCallers(collectMembers(owner), logMsg, visited);
            env.log("TaintModel update: " + owner
                    + ", queueing "
                    + callerCount + " accessors:"
                    + logMsg);
        }
    }

    private Set<FunctionDescriptor> collectMembers(ClassDescriptor owner) {
        Set<FunctionDescriptor> members = new HashSet<>();
        members.addAll(owner.getInnerMembers());
        members.addAll(owner.getFieldMembers());
        return members;
    }

    /**
     * Queues and counts every member; a member whose effects are truncated and which is not yet
     * visited also adds its out-neighbours recursively. Example: members {a, b} where a is
     * truncated with out-neighbours {c} gives count 3 and queues a, b and c. A member reached
     * twice is counted twice.
     */
    private int countUpdatedCallers(Set<FunctionDescriptor> members,
                                    StringBuilder logMsg, Set<FunctionDescriptor> visited)
    {
        int count = 0;
        for (FunctionDescriptor member : members) {
            // visited only limits recursion; the member itself is still appended, queued and
            // counted below.
            if (!visited.contains(member) && ruleIndex.effects(member).isTruncated()) {
                visited.add(member);
                count += countUpdatedCallers(member.getOutNeighbors(), logMsg, visited);
            }
            logMsg.append("  ").append(member.getFullName());
            callersToReanalyze.add(member);
            ++count;
        }
        return count;
    }

    /**
     * Logs a warning when the analysed method is not reachable from the class's members through
     * truncated-effect members.
     */
    private void checkMembers(ClassDescriptor owner) {
        if (!reachesMethod(collectMembers(owner), method, new HashSet<>())) {
            ProjectLogger.warning(20389, method, owner);
        }
    }

    /**
     * Depth-first search: true when members contain checkMethod, or when a not-yet-checked
     * truncated member reaches it through its out-neighbours.
     */
    private boolean reachesMethod(Collection<FunctionDescriptor> members, FunctionDescriptor checkMethod,
                                  Set<FunctionDescriptor> checked)
    {
        if (members.contains(checkMethod)) return true;
        for (FunctionDescriptor member : members) {
            if (!checked.contains(member) && ruleIndex.effects(member).isTruncated()) {
                checked.add(member);
                if (reachesMethod(member.getOutNeighbors(), checkMethod, checked)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends every Visitor element of the chain, oldest first, into one list.
     */
    private void applyToChain(PathChainNode path, ElementList xpath) {
        applyToChainFlag(path, xpath, false, null);
    }

    /**
     * Recurses to the root of the chain before appending, so elements land oldest first. Recursion
     * depth equals chain length. With first set, only the root's element goes to firstXpath.
     * Example: chain A <- B <- C with A as root gives firstXpath [A] and xpath [B, C]. If the root
     * is not a Visitor, firstXpath stays empty.
     */
    private void applyToChainFlag(PathChainNode path, ElementList xpath,
                                  boolean first, ElementList firstXpath)
    {
        PathChainNode previous = path.getParent();
        if (previous != null)
            applyToChainFlag(path.getParent(), xpath, first, firstXpath);
        if (path instanceof Visitor) {
            Visitor element = (Visitor) CompareUtils.cast(path);
            if (previous == null && first)
                element.visit(firstXpath);
            else
                element.visit(xpath);
        }
    }

    /**
     * For each global passthrough definition, the flow's own taint paths and the sources of the
     * call property at the from-receiver are applied to the global target with the definition's
     * tail element; the limit is applied once at the end.
     */
    private void processGlobalDefs() {
        for (MethodCallNode contextFlow : globalPassthroughDefs) {
            this.cache.checkCancelled();
            checkTimeLimit();
            assert contextFlow.to.kind == ReceiverKind.GLOBALS
                    : "Unexpected out location for global passthrough def: " + contextFlow.to;
            // No NodeRef is given, so the taint paths come from the flow's own data only.
            List taintPaths = contextFlow.apply((NodeRef) null);
            List valuePaths;
            try {
                // The call property named by the from-receiver kind is looked up and its sources
                // are narrowed to the from-path; a ReceiverException leaves only the flow's own
                // paths.
                List valueSources = this.filter.sourcesFor(
                        (ResolvedType) ReceiverKind.findProperty(contextFlow.call, contextFlow.from.kind));
                valuePaths = new ExtractNodeFactory(this.filter, contextFlow.from.path).transformAll(valueSources);
            } catch (ReceiverException ex) {
                valuePaths = Collections.emptyList();
            }
            // Value paths are appended to the flow's own paths, or used alone when the flow
            // produced none.
            if (taintPaths.isEmpty()) taintPaths = valuePaths;
            else taintPaths.addAll(valuePaths);
            for (PathChainNode path : (List<PathChainNode>) taintPaths) {
                applyPhpFlow(contextFlow.to, path, contextFlow.getFx());
            }
        }
        state.applyLimit(sourceInfo);
    }

    /**
     * Records what one taint path means at a receiver of this function's summary. The chain's
     * elements plus an optional tail form points, and the root kind chooses between a passthrough,
     * an entry taint, a source taint, a rule taint and a global taint. Infeasible combinations
     * raise ConflictException and are skipped.
     */
    private void applyPhpFlow(ReceiverRef target, PathChainNode path, ListElement tail) {
        if (profileEnabled) digestTimer.start();
        try {
            // Elements are collected oldest first; the tail goes last through addChecked.
            ElementList points = new ElementList();
            applyToChain(path, points);
            if (tail != null) points.addChecked(tail);

            boolean hasGap = false;
            // Indexed, THIS and DOTS receivers only take taints that end in REFERENCE, checked
            // first on the target path, then on the path's output path.
            if (target.kind instanceof IndexedReceiver
                    || target.kind == ReceiverKind.THIS
                    || target.kind == ReceiverKind.DOTS)
            {
                if (target.path != ElementPath.EMPTY) {
                    if (target.path.last() != ElementPath.REFERENCE) return;
                } else if (path.getOutputPath() != ElementPath.EMPTY) {
                    if (path.getOutputPath().last() != ElementPath.REFERENCE) return;
                } else {
                    // With both paths empty, only a multi-source root can continue, and hasGap
                    // then keeps just triples whose middle path ends in REFERENCE.
                    if (!(path.getRoot() instanceof MultiSourceEdge)) return;
                    hasGap = true;
                }
            }

            try {
                // Input and vararg roots become a passthrough from the input receiver to the
                // target plus the path's output path.
                if (path.getRoot() instanceof TaintInputSource || path.getRoot() instanceof VarArgNode) {
                    ReceiverKind kind = path.getRoot() instanceof TaintInputSource
                            ? ((TaintInputSource) path.getRoot()).taint : ReceiverKind.DOTS;
                    ReceiverRef from = new ReceiverRef(kind, path.getInputPath());
                    ReceiverRef to = new ReceiverRef(target.kind, ElementPath.concat(target.path, path.getOutputPath()));
                    if (!BaseTx.isTracked(from) || !BaseTx.isTracked(to)) return;
                    // A passthrough from a receiver to itself is kept only when it carries
                    // dependencies other than none or exactly defaultDeps.
                    if (to.equals(from)) {
                        SignedSet deps = points.getCombinedType();
                        if (deps.size() == 0 || deps.equals(defaultDeps))
                            return;
                    }
                    // A passthrough whose combined type has COMPARISON as a positive tag is not
                    // recorded.
                    if (points.getCombinedType().getPositive().contains(RuleTypes.COMPARISON))
                        return;
                    // Outside JavaScript a non-definite receiver on either end is logged as a
                    // warning, but the passthrough is still added below.
                    if (method.getLanguage() != Language2.JAVASCRIPT && (!from.isDefiniteReceiver() || !to.isDefiniteReceiver())) {
                        ProjectLogger.warning(method.getName() + ": Bad passthrough: " + from + " --> " + to
                                + ": Usually caused by malformed NST.");
                    }
                    // With dead-code skipping enabled, methods excluded by the reachability cache
                    // add no passthrough.
                    if (!ScanConfig.getSkipDeadCode() || !ReachabilityCache.getInstance().isExcluded(method)) {
                        WeightedEdge edge = this.factory.transform(points);
                        state.addPassthrough(from, to, edge, env);
                    }
                    return;
                }
                // Entry-point roots are recorded only for GLOBALS targets; for other targets
                // nothing is stored.
                if (path.getRoot() instanceof EntryPointSource) {
                    EntryPointSource entry = (EntryPointSource) CompareUtils.cast(path.getRoot());
                    if (target.kind == ReceiverKind.GLOBALS) {
                        recordTaint(target, this.factory.entryPath(entry.node, method, null, points), path.getOutputPath());
                    }
                    return;
                }
                // Each (typed value, target) source of each triple gives a source path; a conflict
                // drops only that source and the loop goes on.
                if (path.getRoot() instanceof MultiSourceEdge) {
                    MultiSourceEdge mse = (MultiSourceEdge) CompareUtils.cast(path.getRoot());
                    for (Triple entry : path.triples()) {
                        if (hasGap && ((ElementPath) entry.getMiddle()).last() != ElementPath.REFERENCE)
                            continue;
                        for (Pair source : (PersistentList<Pair>) (PersistentList) entry.getRight()) {
                            try {
                                ReceiverRef from = ((TypedValue) source.getLeft()).getLabel();
                                ElementList refInline = mse.source.buildPath((ResolutionTarget) source.getRight(), points,
                                        from, ((TypedValue) source.getLeft()).getAnnotation());
                                recordTaint(target, this.factory.sourcePath(((TypedValue) source.getLeft()).getValue(),
                                        ((ResolutionTarget) source.getRight()).getMethod(), from, refInline),
                                        (ElementPath) entry.getMiddle());
                            } catch (ConflictException ex) {
                                ProjectLogger.debug("skipping infeasible path", ex);
                            }
                        }
                    }
                    return;
                }
                if (path.getRoot() instanceof SourceNode) {
                    SourceNode sourceNode = (SourceNode) CompareUtils.cast(path.getRoot());
                    ReceiverRef sourceRef = sourceNode.source.getPolicy();
                    for (Pair rule : sourceNode.source.getPairs()) {
                        TaintNode sourceRule = (TaintNode) rule.getLeft();
                        ElementList refInline = sourceNode.source.addPair(points, rule);
                        recordTaint(target, this.factory.sourcePath(sourceRule,
                                ((ResolutionTarget) rule.getRight()).getMethod(), sourceRef, refInline), path.getOutputPath());
                    }
                    return;
                }
                if (path.getRoot() instanceof SourceEdge) {
                    SourceEdge edge = (SourceEdge) CompareUtils.cast(path.getRoot());
                    recordTaint(target, this.factory.rulePath(edge.fact2.getRule(), points), path.getOutputPath());
                    return;
                }
                // Any root kind other than GlobalSource at this point is unexpected and throws.
                if (!(path.getRoot() instanceof GlobalSource)) {
                    throw new IllegalStateException(path.getRoot().getClass().getName());
                }
                GlobalSource global = (GlobalSource) CompareUtils.cast(path.getRoot());
                for (Triple entry : path.triples()) {
                    for (TaintNode rule : (PersistentList<TaintNode>) (PersistentList) entry.getRight()) {
                        try {
                            recordTaint(target, this.factory.globalPath(rule, global.getSource(),
                                    (ElementPath) entry.getLeft(), points), (ElementPath) entry.getMiddle());
                        } catch (ConflictException ex) {
                            ProjectLogger.debug("skipping infeasible path", ex);
                        }
                    }
                }
            } catch (ConflictException ex) {
                ProjectLogger.debug("skipping infeasible path", ex);
            }
        } finally {
            if (profileEnabled) digestTimer.stop();
        }
    }

    /**
     * Globals written by a function that is not a module function are buffered in globalTaints.
     * Example: target GLOBALS [Value(C), .f] with sourceInline [*] stores (C, [.f, *], source).
     * Every other case becomes an outbound flow to the target path plus sourceInline, if that
     * receiver is tracked.
     */
    private void recordTaint(ReceiverRef target, TaintPath source, ElementPath sourceInline) throws ConflictException {
        // A module function's GLOBALS target takes the else branch and is stored as an ordinary
        // outbound flow.
        if (target.kind == ReceiverKind.GLOBALS && !method.isModuleFunction()) {
            ValueElement element = (ValueElement) target.path.last();
            // The last element names the class; the rest of the target path, followed by
            // sourceInline, is the access path within it.
            ElementPath accessPath = ElementPath.concat(ElementPath.parent(target.path), sourceInline);
            Triple<ClassDescriptor, ElementPath, TaintPath> taint =
                    Triple.of(element.getMember(), accessPath, source);
            globalTaints.add(taint);
            if (countGlobalNodes && globalFactSet.add(taint)) {
                Profiler.incrementCounter("FunctionAnalyzer.TotalGlobalTaintNodes");
            }
        } else {
            ReceiverRef to = new ReceiverRef(target.kind, ElementPath.concat(target.path, sourceInline));
            if (!BaseTx.isTracked(to)) return;
            RelationB flow = factory.flow(source);
            this.state.addOutbound(to, flow, env);
        }
    }

    /**
     * Returns null when the receiver cannot be resolved at this call; callers treat null as "skip
     * this rule".
     */
    protected List<AccessPathRef> getSourceNodes(ReceiverRef rcv, FunctionCall call, FunctionDescriptor callee) {
        return collectSourceNodes(rcv.kind, rcv.path, call, callee);
    }

    /**
     * Each resolved (prefix, expression) pair is queried for an alias at prefix plus path;
     * unresolved aliases are dropped, so the list can be empty.
     */
    protected List<AccessPathRef> collectSourceNodes(ReceiverKind kind,
            ElementPath path, FunctionCall call, FunctionDescriptor callee)
    {
        try {
            List<AccessPathRef> refs = new ArrayList<>();
            for (Pair resolved : ReceiverKind.resolvePaths(kind, path, call, callee)) {
                ElementPath fullPath = ElementPath.concat((ElementPath) resolved.getLeft(), path);
                AccessPathRef ref = callGraphInfo.getSolver().queryAlias((Expression) resolved.getRight(), fullPath);
                if (ref != null) {
                    refs.add(ref);
                }
            }
            return refs;
        } catch (ReceiverException ex) {
            // null signals an unresolvable receiver, unlike the empty list that means no alias was
            // found.
            return null;
        }
    }

    /**
     * Alias locations of the call property named by the receiver, at the receiver's path.
     */
    protected List<AliasedLoc> getCalleeNodes(ReceiverRef rcv, FunctionCall call) {
        return getCalleeNodesAt(rcv.kind, rcv.path, call);
    }

    protected List<AliasedLoc> getCalleeNodesByKind(ReceiverKind kind, FunctionCall call) {
        return getCalleeNodesAt(kind, ElementPath.EMPTY, call);
    }

    /**
     * Unlike collectSourceNodes, a ReceiverException gives an empty list, so callers can iterate
     * without a null check.
     */
    protected List<AliasedLoc> getCalleeNodesAt(ReceiverKind kind, ElementPath accessPath, FunctionCall call) {
        try {
            Expression expr = ReceiverKind.findProperty(call, kind);
            return callGraphInfo.getSolver().getAliasLocs(expr, accessPath);
        } catch (ReceiverException ex) {
            return Collections.emptyList();
        }
    }

    /**
     * True only for a callee named compact when the analysed method's language is PHP.
     */
    private boolean isCompactFunction(FunctionDescriptor callee) {
        if (method.getLanguage().isPhp() && "compact".equals(callee.getSimpleName())) return true;
        return false;
    }

    /**
     * True only for the callee named ~JS_init_arguments in a JavaScript method.
     */
    private boolean isJsInitArguments(FunctionDescriptor callee) {
        if (method.getLanguage() == Language2.JAVASCRIPT && "~JS_init_arguments".equals(callee.getName())) return true;
        return false;
    }

    /**
     * Maps each argument to a RETURN slot named by its position. The last argument is treated as
     * an array and spread over ten consecutive slots. Example: with three arguments, arguments 0
     * and 1 go to DEREF.0 and DEREF.1. ResolvedType 2's elements DEREF.0 to DEREF.9 go to DEREF.2 to
     * DEREF.11.
     */
    private void addArgumentDefs(FunctionCall call, ResolutionTarget callee, PropagationContext propagation) {
        AliasAnalyzer resolver = propagation.getSolver();
        // Index of the last argument; with no arguments it is -1 and no argument matches it.
        int varArg = call.getArgumentCount() - 1;
        for (int argIndex = 0; argIndex < call.getArgumentCount(); argIndex++) {
            Expression argVal = call.getArgument(argIndex);
            if (argVal == null) continue;
            AccessPathRef ref = resolver.queryAlias(argVal);
            if (ref == null) continue;
            // The trailing argument takes the slot loop; every earlier argument gets one identity
            // flow below.
            if (argIndex == varArg) {
                ReceiverRef arrRef = ref.base.toLocation();
                // spread the trailing argument over the first ten vararg slots
                for (int slot = 0; slot < 10; slot++) {
                    // Slot path is the base receiver's path, if the base has a location, plus the
                    // alias path, plus REFERENCE and the slot number.
                    ElementPath argPath = ElementPath.append(arrRef != null ? ElementPath.concat(arrRef.path, ref.path) : ref.path,
                            ElementPath.REFERENCE, new NameElement(String.valueOf(slot)));
                    SimpleTransfer transfer = new SimpleTransfer(this, argPath);
                    propagation.getStore().assign(ref.base, transfer, DEFAULT_ASSIGNER);
                    // Without a location for the alias base, the argument's position supplies the
                    // receiver kind.
                    ReceiverRef argRef = arrRef != null
                            ? new ReceiverRef(arrRef.kind, argPath)
                            : new ReceiverRef(ReceiverKind.ofIndex(argIndex), argPath);
                    ReceiverRef callRef = new ReceiverRef(ReceiverKind.RETURN,
                            ElementPath.append(ElementPath.EMPTY,
                                    new PathElement[]{ElementPath.REFERENCE, new NameElement(String.valueOf(argIndex + slot))}));
                    MethodCallNode flowNode = new MethodCallNode(this, argRef, callRef, call, callee,
                            identityTransform, transfer, false, true, callRef, null);
                    sinkTaints.add(call, flowNode);
                }
                continue;
            }
            SimpleTransfer transfer = new SimpleTransfer(this, ref.path);
            propagation.getStore().assign(ref.base, transfer, DEFAULT_ASSIGNER);
            ReceiverRef arrRef = ref.base.toLocation();
            ReceiverRef argRef = arrRef != null
                    ? new ReceiverRef(arrRef.kind, ElementPath.concat(arrRef.path, ref.path))
                    : new ReceiverRef(ReceiverKind.ofIndex(argIndex), ref.path);
            ReceiverRef callRef = new ReceiverRef(ReceiverKind.RETURN,
                    ElementPath.append(ElementPath.EMPTY,
                            new PathElement[]{ElementPath.REFERENCE, new NameElement(String.valueOf(argIndex))}));
            MethodCallNode flowNode = new MethodCallNode(this, argRef, callRef, call, callee,
                    identityTransform, transfer, false, true, callRef, null);
            sinkTaints.add(call, flowNode);
        }
    }

    /**
     * For PHP compact, each string-constant argument from the rest-parameter index on names a
     * local variable; that variable's value flows to the RETURN slot named by the same constant.
     * Returns true when at least one flow was added.
     */
    private boolean addCompactDefs(FunctionCall call, ResolutionTarget callee, FunctionDescriptor calleeDesc,
                                   PropagationContext propagation) {
        int varArg = calleeDesc.getRestParamIndex();
        boolean added = false;
        for (int argIndex = varArg; argIndex < call.getArgumentCount(); argIndex++) {
            Expression argVal = call.getArgument(argIndex);
            if (argVal == null) continue;
            ConstValue argConst = argVal.getTypeSet();
            // Non-constant names cannot be resolved to a variable and are skipped.
            if (!(argConst instanceof StringConst)) continue;
            StringConst name = (StringConst) CompareUtils.cast(argConst);
            CompactConsumer consumer = new CompactConsumer(name.getValue(), call);
            // Visits the function body to find the variable with the given name at this call.
            context.accept(consumer, null);
            if (!consumer.found()) continue;
            Expression arg = consumer.expression();
            AccessPathRef ref;
            // The variable's expression is aliased through the solver; without an expression the
            // consumer's own reference is used.
            if (arg != null) {
                ref = propagation.getSolver().queryAlias(arg);
            } else {
                ref = consumer.reference();
            }
            if (ref != null) {
                SimpleTransfer transfer = new SimpleTransfer(this, ref.path);
                propagation.getStore().assign(ref.base, transfer, DEFAULT_ASSIGNER);
                ReceiverRef arrRef = ref.base.toLocation();
                ReceiverRef argRef = arrRef != null
                        ? new ReceiverRef(arrRef.kind, ElementPath.concat(arrRef.path, ref.path))
                        : new ReceiverRef(ReceiverKind.ofIndex(argIndex), ref.path);
                ReceiverRef callRef = new ReceiverRef(ReceiverKind.RETURN,
                        ElementPath.append(ElementPath.EMPTY, new PathElement[]{ElementPath.REFERENCE, new NameElement(argConst)}));
                MethodCallNode flowNode = new MethodCallNode(this, argRef, callRef, call, callee,
                        identityTransform, transfer, false, true, callRef, null);
                sinkTaints.add(call, flowNode);
                added = true;
                env.log("PhpCompact: ");
            }
        }
        return added;
    }

    /**
     * Preloads the rule effects of every in-neighbour of the analysed method in one batch.
     */
    private void registerCallees() {
        ruleIndex.preloadAll(new HashSet(method.getInNeighbors()));
    }

    /**
     * Registers everything a call contributes, in order: definitions for the rule pairs from
     * computeSources, sources for the pairs from computeSinks, singleton return defs, callee
     * actions and compact defs, JS argument defs, passthroughs, then cleanses and va_arg handling.
     * The seen-sets make a rule pair shared by several targets count only for the first target
     * that yields it.
     */
    void processCallNode(FunctionCall call, FlowBuilder callContext) {
        Set sinkSeen = new HashSet<>();
        Set sourceSeen = new HashSet<>();
        Set passthroughSeen = new HashSet<>();
        // Targets are sorted, unreachable non-entry targets are removed in place, and the rest
        // have their effects preloaded.
        List targets = sortedNodes(call);
        removeUnreachable(call, targets);
        this.ruleIndex.preload(targets);

        KeyedMap propagators = new KeyedMap<>();
        KeyedMap localSinks = new KeyedMap<>();

        // collect sinks of every possible target
        for (ResolutionTarget target : (List<ResolutionTarget>) targets) {
            FunctionDescriptor callee = target.getMethod();
            // computeSources results here become sink definitions: SinkKey rules are keyed by
            // (expression, receiver) and become FieldCleanseRule nodes, others are grouped by
            // receiver kind into localSinks.
            for (Pair rule : this.ruleIndex.effects(callee).computeSources(call)) {
                if (!sinkSeen.add(rule)) continue;
                ReceiverRef ref = (ReceiverRef) rule.getLeft();
                TaintNode sinkRule = (TaintNode) rule.getRight();
                List resolved;
                try {
                    resolved = ReceiverKind.resolvePaths(ref.kind, ref.path, call, callee);
                } catch (ReceiverException ex) {
                    continue;
                }
                // A SinkKey carries its filter: without a condition the spec is used; with a check
                // the check is evaluated at the call.
                if (sinkRule instanceof SinkKey) {
                    SinkKey propagator = (SinkKey) CompareUtils.cast(sinkRule);
                    RuleSetFilter ruleFilter = null;
                    RuleEntry condition = propagator.getNode();
                    if (condition == null) {
                        ruleFilter = propagator.getSpec();
                    } else {
                        Check check = condition.getCheck();
                        if (check != null) {
                            ruleFilter = ResultFilters.evaluate(check, call, true);
                            // A check that evaluates to the constant false means the rule cannot
                            // apply at this call, so it is dropped.
                            if (ruleFilter.isConstant() && !ruleFilter.getConstantValue()) continue;
                        }
                    }
                    if (ruleFilter == null) {
                        ruleFilter = ResultFilters.defaultFilter;
                    }
                    RuleSetFilter finalFilter = ruleFilter;
                    // One propagator entry per resolved (prefix, expression) pair, with the prefix
                    // joined to the rule path.
                    for (Pair expr : (List<Pair>) resolved) {
                        ReceiverRef exprRef = new ReceiverRef(ref.kind, ElementPath.concat((ElementPath) expr.getLeft(), ref.path));
                        propagators.put(Pair.of((Expression) expr.getRight(), exprRef),
                                Pair.of(finalFilter, Pair.of(sinkRule, target)));
                    }
                    continue;
                }
                // Non-SinkKey rules keep their path and are resolved per kind after the loop.
                localSinks.put(ref.kind, Pair.of(ref.path, Pair.of(sinkRule, target)));
            }
        }

        // One FieldCleanseRule builder per (expression, receiver) key, carrying every rule
        // gathered for that key; defsMerger combines it with definitions already at that place.
        for (Pair key : (Set<Pair>) propagators.keys()) {
            List rules = propagators.get(key);
            SourceBuilder builder = ref -> new FieldCleanseRule(this, (Expression) key.getLeft(),
                    (ReceiverRef) key.getRight(), call, rules, ref.path);
            callContext.getOrCreateAt((Expression) key.getLeft(), ((ReceiverRef) key.getRight()).path, builder, defsMerger);
        }

        // Local sinks are regrouped by resolved (prefix, expression) pair, and one
        // MultiEntryAnalysis is registered for each group.
        for (ReceiverKind kind : (Set<ReceiverKind>) localSinks.keys()) {
            KeyedMap byExpression = new KeyedMap<>();
            for (Pair sink : (List<Pair>) localSinks.get(kind)) {
                List resolved;
                try {
                    resolved = ReceiverKind.resolvePaths(kind, (ElementPath) sink.getLeft(), call,
                            ((ResolutionTarget) ((Pair) sink.getRight()).getRight()).getMethod());
                } catch (ReceiverException ex) {
                    continue;
                }
                for (Pair expr : (List<Pair>) resolved) {
                    byExpression.put(expr, sink);
                }
            }
            for (Pair key : (Set<Pair>) byExpression.keys()) {
                List rules = byExpression.get(key);
                SourceBuilder builder = ref -> new MultiEntryAnalysis(this, (Expression) key.getRight(), kind,
                        call, rules, ref.path);
                callContext.getOrCreateAt((Expression) key.getRight(), (ElementPath) key.getLeft(), builder, defsMerger);
            }
        }

        // collect sources of every possible target
        KeyedMap exprSources = new KeyedMap<>();
        KeyedMap returnSources = new KeyedMap<>();
        KeyedMap locationSources = new KeyedMap<>();
        List returnUses = new ArrayList<>();
        for (ResolutionTarget target : (List<ResolutionTarget>) targets) {
            FunctionDescriptor callee = target.getMethod();
            // computeSinks results here become sources: typed value rules go to returnSources or
            // exprSources, other rules go to returnUses or to per-location sources.
            for (Pair rule : this.ruleIndex.effects(callee).computeSinks(call)) {
                if (!sourceSeen.add(rule)) continue;
                ReceiverRef ref = (ReceiverRef) rule.getLeft();
                TaintNode sourceRule = (TaintNode) rule.getRight();
                if (sourceRule instanceof TypedValueSource) {
                    // The rule's position is checked against the call; an infeasible rule adds
                    // nothing.
                    if (!isFeasible((LoadedRule) ((TypedValueSource) sourceRule).getPosition(), call)) continue;
                    if (ref.kind == ReceiverKind.RETURN) {
                        returnSources.put(ref, Pair.of((TypedValueSource) sourceRule, target));
                        continue;
                    }
                    // A typed value rule whose GLOBALS path ends in a ValueElement is logged as an
                    // error and skipped.
                    if (ref.kind == ReceiverKind.GLOBALS && ref.path.last() instanceof ValueElement) {
                        ProjectLogger.warning(((TypedValueSource) sourceRule).getPosition()
                                + "\u89c4\u5219:source\u70b9\u9519\u8bef:" + ref);
                        continue;
                    }
                    try {
                        // A ReceiverException here is logged as a warning, and only this rule is
                        // skipped.
                        for (Pair expr : (List<Pair>) (List) ReceiverKind.resolvePaths(ref.kind, ref.path, call, callee)) {
                            exprSources.put(Pair.of(Pair.of(ElementPath.concat((ElementPath) expr.getLeft(), ref.path),
                                    (Expression) expr.getRight()), ref), Pair.of((TypedValueSource) sourceRule, target));
                        }
                    } catch (ReceiverException ex) {
                        ProjectLogger.warning(20372, ex, new Object[]{call, ref});
                    }
                    continue;
                }
                // A non-typed rule on RETURN is kept for a single MultiSourceGenerator on the
                // call.
                if (ref.kind == ReceiverKind.RETURN) {
                    returnUses.add(Pair.of(ref.path, Pair.of(new TypedValue(sourceRule, ref, null), target)));
                    continue;
                }
                // A null list means the receiver could not be resolved, so this rule adds nothing.
                List<AccessPathRef> refs = getSourceNodes(ref, call, callee);
                if (refs == null) continue;
                for (AccessPathRef pathRef : refs) {
                    locationSources.add(pathRef.base,
                            Pair.of(pathRef.path, Pair.of(new TypedValue(sourceRule, ref, null), target)));
                    // Callee-side alias locations get the same rule, with the callee node stored
                    // in the typed value.
                    for (AliasedLoc calleeNode : getCalleeNodes(ref, call)) {
                        locationSources.add(calleeNode.getType().base,
                                Pair.of(calleeNode.getType().getPath(),
                                        Pair.of(new TypedValue(sourceRule, ref, calleeNode), target)));
                    }
                }
            }
        }

        // Each (path, expression) key gets a TaintSource built from every rule collected under it.
        for (Pair key : (Set<Pair>) exprSources.keys()) {
            NodeBuilder<TaintSource> builder = (binding, use) -> new TaintSource(this,
                    (ReceiverRef) key.getRight(), call, exprSources.get(key), binding, use);
            callContext.visitAllAt((Expression) ((Pair) key.getLeft()).getRight(),
                    (ElementPath) ((Pair) key.getLeft()).getLeft(), builder);
        }

        // Return sources are built at once with a null use and stored as call tasks in sinkTaints.
        for (ReceiverRef ref : (Set<ReceiverRef>) returnSources.keys()) {
            NodeBuilder<TaintSource> builder = (binding, use) -> new TaintSource(this, ref, call,
                    returnSources.get(ref), binding, use);
            sinkTaints.put(call, builder.build(ref, null));
        }

        // The UseContext is assigned first with the use assigner; the MultiSourceGenerator sharing
        // that context is then assigned with the discarding assigner.
        for (Location location : (Set<Location>) locationSources.keys()) {
            UseContext use = new UseContext(this);
            callContext.getStore().assign(location, use, getUseAssigner());
            callContext.getStore().assign(location,
                    new MultiSourceGenerator(this, call, use, locationSources.get(location)), VarAssigner.DISCARDING);
        }

        if (!returnUses.isEmpty()) {
            sinkTaints.put(call, new MultiSourceGenerator(this, call, null, returnUses));
        }

        // singleton types of the return value
        for (ResolutionTarget target : (List<ResolutionTarget>) targets) {
            FunctionDescriptor callee = target.getMethod();
            // Partial callees and return types without a forced global give no singleton defs; an
            // empty def map is skipped too.
            if (this.ruleIndex.effects(callee).isPartial()) continue;
            TypeRef returnType = callee.getReturnType();
            if (returnType == null) continue;
            TypeMeta meta = returnType.getTypeMeta();
            if (meta == null) continue;
            SingletonDescriptor singleton = meta.getForcedGlobal();
            if (singleton == null) continue;
            Map singletonDefs = factory.singletonDefs(singleton);
            if (singletonDefs.isEmpty()) continue;
            sinkTaints.add(call, new MapBasedGenerator(this, singletonDefs, singleton));
        }

        // Once a callee's action reports a change, later callees get an action only if their
        // effects are partial; compact defs also set the flag.
        boolean needsRecheck = false;
        for (ResolutionTarget target : (List<ResolutionTarget>) targets) {
            FunctionDescriptor callee = target.getMethod();
            FlowResult effects = this.ruleIndex.effects(callee);
            boolean exclusive = effects.isPartial();
            // Only truncated effects lead to an action; a null task leaves the flag unchanged.
            if (effects.isTruncated() && (!needsRecheck || exclusive)) {
                PropagationTask task = createAction(call, target, effects.getStatus(), exclusive, callContext);
                if (task != null) {
                    needsRecheck = task.isChanged() || needsRecheck;
                }
            }
            if (isCompactFunction(callee)) {
                needsRecheck |= addCompactDefs(call, target, callee, callContext);
            }
        }

        // JS argument defs run after the action loop and do not change needsRecheck.
        for (ResolutionTarget target : (List<ResolutionTarget>) targets) {
            if (isJsInitArguments(target.getMethod())) {
                addArgumentDefs(call, target, callContext);
            }
        }

        // passthroughs
        for (ResolutionTarget target : (List<ResolutionTarget>) targets) {
            FunctionDescriptor callee = target.getMethod();
            FlowResult effects = this.ruleIndex.effects(callee);
            // When needsRecheck is set, passthroughs are taken only from partial callees.
            if (needsRecheck && !effects.isPartial()) continue;
            for (Pair rule : effects.computePassthroughs(call)) {
                if (!passthroughSeen.add(rule)) continue;
                WeightedEdge edge = (WeightedEdge) rule.getRight();
                // A rule whose edge target is infeasible at this call is skipped; it still counts
                // as seen.
                if (!isFeasible(edge.getTarget(), call)) continue;
                ReceiverRef fromRef = (ReceiverRef) ((NullSafePair) rule.getLeft()).first;
                ReceiverRef toRef = (ReceiverRef) ((NullSafePair) rule.getLeft()).second;
                List<AccessPathRef> sources = getSourceNodes(fromRef, call, callee);
                if (sources == null) continue;
                // For JavaScript callees, a non-RETURN destination must resolve at the call, or
                // the rule is skipped.
                if (callee.getLanguage() == Language2.JAVASCRIPT) {
                    try {
                        if (toRef.kind != ReceiverKind.RETURN) {
                            ReceiverKind.findProperty(call, toRef.kind);
                        }
                    } catch (ReceiverException ex) {
                        continue;
                    }
                }
                // For each source alias, the from-receiver is resolved again and a value summary
                // is fetched or created at each resolved expression path.
                for (AccessPathRef source : sources) {
                    List resolved;
                    try {
                        resolved = ReceiverKind.resolvePaths(fromRef.kind, fromRef.path, call, callee);
                    } catch (ReceiverException ex) {
                        continue;
                    }
                    for (Pair expr : (List<Pair>) resolved) {
                        ElementPath exprPath = ElementPath.concat((ElementPath) expr.getLeft(), fromRef.path);
                        ValueSummary summary = callContext.getOrCreateAt((Expression) expr.getRight(), exprPath,
                                transferBuilder, DEFAULT_ASSIGNER);
                        if (summary != null) {
                            // Records whether the destination receiver's resolved type is a class
                            // type.
                            boolean toClass = resolveSignature(toRef, call, callee) instanceof ClassType;
                            callContext.addWithBuilder(call, callee, toRef, (NodeBuilder<MethodCallNode>) (binding, use) -> {
                                if (env.isEnabled()) {
                                    env.log("Passthru " + call.getReferencedName() + "() " + toRef + " : " + binding
                                            + " <- " + fromRef + " : " + source + AbstractRule.formatShortId(edge.getTarget())
                                            + targetLabel(call, target));
                                }
                                // The edges flag is true when the source alias equals the
                                // binding's declared type.
                                return new MethodCallNode(this, fromRef, toRef, call, target, edge, summary,
                                        source.equals(binding.getDeclaredType()), toClass, binding, use);
                            });
                        }
                    }
                }
            }
        }

        // cleanses
        for (ResolutionTarget target : (List<ResolutionTarget>) targets) {
            FunctionDescriptor callee = target.getMethod();
            // Each cleanse rule feasible at this call registers a MethodCleanseRule factory for
            // its receiver; logging happens only when env is enabled.
            for (Pair rule : this.ruleIndex.effects(callee).computeTaints(call)) {
                ReceiverRef ref = (ReceiverRef) rule.getLeft();
                WeightedEdge edge = (WeightedEdge) rule.getRight();
                if (!isFeasible(edge.getTarget(), call)) continue;
                RuleReason reason = RuleReason.of(edge.getTarget());
                callContext.addWithCallback(call, callee, ref,
                        (CleanseFactory<MethodCleanseRule>) (binding, use) -> new MethodCleanseRule(this, ref, call, reason,
                                binding, use, callee));
                if (!env.isEnabled()) continue;
                env.log("Cleanse " + call.getReferencedName() + "() " + ref + AbstractRule.formatShortId(edge.getTarget())
                        + targetLabel(call, target));
            }
            // va_arg calls in a variadic method use the shared vaArgTaint; elsewhere argument 0 is
            // copied unchanged to the return value.
            if ("__va_arg".equals(callee.getName()) || "__builtin_va_arg_incr".equals(callee.getName())) {
                if (this.method.isVariadic()) {
                    sinkTaints.add(call, vaArgTaint);
                    continue;
                }
                ReceiverRef argRef = new ReceiverRef(ReceiverKind.ofIndex(0), ElementPath.EMPTY);
                ReceiverRef retRef = new ReceiverRef(ReceiverKind.RETURN, ElementPath.EMPTY);
                List<AccessPathRef> refs = getSourceNodes(argRef, call, callee);
                if (refs == null) continue;
                for (AccessPathRef ref : refs) {
                    SimpleTransfer transfer = new SimpleTransfer(this, ElementPath.EMPTY);
                    callContext.getStore().assign(ref.base, transfer, DEFAULT_ASSIGNER);
                    MethodCallNode flowNode = new MethodCallNode(this, argRef, retRef, call, target,
                            identityTransform, transfer, false, true, retRef, null);
                    sinkTaints.add(call, flowNode);
                }
            }
        }
    }

    /**
     * Assigns a number on first sight of (callee name, node) and logs it; later calls reuse it,
     * e.g. the first new pair gets 0 and the second 1.
     */
    String targetLabel(ProgramNode node, ResolutionTarget target) {
        String name = target.getMethod().getName();
        Pair<String, ProgramNode> key = Pair.of(name, node);
        Integer id = targetIds.get(key);
        if (id == null) {
            id = targetCounter++;
            targetIds.put(key, id);
            env.log("target [" + id + "] = " + name + " @ " + targetName(node));
        }
        return " (target [" + id + "])";
    }

    /**
     * Short source location of the node, used in log lines.
     */
    static String targetName(ProgramNode node) {
        return node.getLocation().getShortLocation();
    }

    /**
     * The kind of node a cleanse applies to, as its description names it: the node's class.
     */
    static String describeKind(ProgramNode node) {
        return node.getClass().getSimpleName();
    }

    /**
     * Finds the type reached by a receiver at a call. The start type is unwrapped through arrays,
     * delegating types and canonical forms until it stops changing, then each property link in the
     * path moves to the declared field type, unwrapped the same way. Returns null when the
     * unwrapping has not settled in six passes or a class definition or field is missing.
     */
    private TypeRef resolveSignature(ReceiverRef ref, FunctionCall call, FunctionDescriptor callee) {
        TypeRef sig;
        if (ref.kind == ReceiverKind.RETURN) {
            sig = callee.getReturnType();
        } else {
            try {
                sig = ReceiverKind.findProperty(call, ref.kind).getResolvedType();
            } catch (ReceiverException ex) {
                sig = null;
            }
        }
        if (sig == null) return null;
        int rounds = 0;
        TypeRef previous;
        do {
            // rounds is checked before each pass, so a seventh pass returns null.
            if (rounds++ > 5) return null;
            previous = sig;
            if (sig instanceof ArrayTypeBase) {
                sig = ((ArrayTypeBase) sig).getElement();
            }
            if (sig instanceof DelegatingType) {
                sig = ((DelegatingType) sig).getTarget();
            }
            sig = sig.getCanonical();
        } while (previous != sig);
        // A non-class type stops the walk and is returned as it is; non-property links are
        // skipped.
        for (PathElement link : ref.path) {
            if (!(sig instanceof ClassType))
                return sig;
            ClassType classSig = (ClassType) CompareUtils.cast(sig);
            if (!(link instanceof PropertyElement))
                continue;
            PropertyElement property = (PropertyElement) CompareUtils.cast(link);
            TypeMeta meta = classSig.getDefinition();
            if (meta == null) return null;
            FieldMeta field = meta.findField(property.getName());
            if (field == null) return null;
            sig = field.getType();
            int fieldRounds = 0;
            TypeRef fieldPrevious;
            do {
                if (fieldRounds++ > 5) return null;
                fieldPrevious = sig;
                if (sig instanceof ArrayTypeBase) {
                    sig = ((ArrayTypeBase) sig).getElement();
                }
                if (sig instanceof DelegatingType) {
                    sig = ((DelegatingType) sig).getTarget();
                }
                sig = sig.getCanonical();
            } while (fieldPrevious != sig);
        }
        return sig;
    }

    /**
     * Removes in place each target that is not an entry and fails node validation.
     */
    private void removeUnreachable(FunctionCall call, List<ResolutionTarget> targets) {
        ListIterator iterator = targets.listIterator();
        while (iterator.hasNext()) {
            ResolutionTarget target = (ResolutionTarget) iterator.next();
            if (!target.isEntry() && !LocationUtils.validateNode(target)) {
                iterator.remove();
            }
        }
    }

    /**
     * Feasible unless the rule has an extra check that evaluates at this call to the constant
     * false; a null rule or a null check is feasible.
     */
    public static boolean isFeasible(LoadedRule rule, FunctionCall call) {
        if (rule != null) {
            Check check = rule.getExtra();
            if (check != null) {
                // With false as the last argument the evaluation is expected to give a constant,
                // which the assertion checks.
                RuleSetFilter set = ResultFilters.evaluate(check, call, false);
                assert set.isConstant() : set.toString();
                if (!set.getConstantValue())
                    return false;
            }
        }
        return true;
    }

    /**
     * Builds a path constraint from each (path, rule) entry of the map.
     */
    static PathConstraint<TaintNode> toPathMap(Map<ElementPath, ? extends TaintNode> rules) {
        PairMapBuilder builder = new PairMapBuilder<>();
        for (Map.Entry entry : rules.entrySet()) {
            builder.add((ElementPath) entry.getKey(), (TaintNode) entry.getValue());
        }
        return builder.build();
    }

    static PathConstraint<Pair<TypedValue, ResolutionTarget>> toPathMapList(
            List<Pair<ElementPath, Pair<TypedValue, ResolutionTarget>>> rules) {
        PairMapBuilder builder = new PairMapBuilder<>();
        for (Pair pair : rules) {
            builder.add((ElementPath) pair.getLeft(), (Pair) pair.getRight());
        }
        return builder.build();
    }

    /**
     * Factory hook from the superclass; passes every argument to a MethodCallNode owned by this
     * analyzer.
     */
    @Override
    protected MethodCallNode buildPropagation(ReceiverRef base, ReceiverRef target,
            FunctionCall call, ResolutionTarget callee, WeightedEdge edge,
            @NotNull ValueSummary flow, boolean edges, boolean kill,
            TypedBinding taintSource, UseContext use) {
        return new MethodCallNode(this, base, target, call, callee, edge, flow, edges, kill, taintSource, use);
    }

    /**
     * Factory hook for value rules, building a NullPtrTransferAnalysis with the given constant
     * value.
     */
    @Override
    protected GuardedNodeBase buildValueRule(ReceiverRef base, ReceiverRef target, ConstValue value,
            FunctionCall call, ResolutionTarget callee, WeightedEdge edge,
            @NotNull ValueSummary flow, TypedBinding taintSource, UseContext use) {
        return new NullPtrTransferAnalysis(this, base, target, value, call, callee, edge, flow, taintSource, use);
    }

    /** True for a type that the analysed method's language leaves out of the analysis. */
    static boolean isExcluded(FunctionTaintAnalyzer analyzer, TypeRef type) {
        LanguageSupport support = analyzer.method.getLanguage().support;
        return support != null && support.isIgnoredType(type);
    }

    /** The reason an entry point taints its parameter: the entry-point rule; a Reason holds no tags. */
    static Reason<OutsOnlyNode> entryReason(OutsOnlyNode entryPoint, TagSet tags) {
        return RuleReason.of(entryPoint);
    }

    /**
     * Combines two reasons: a null side yields the other, otherwise the lower one by
     * compareReasons wins, and a tie keeps the first.
     */
    static <R extends LoadedRule> Reason<R> mergeEu(Reason<R> first, Reason<R> second) {
        if (first == null) return second;
        if (second == null) return first;
        int cmp = first.compareReasons(second);
        if (cmp < 0) return first;
        if (cmp > 0) return second;
        return first;
    }

    /**
     * Builds the (node, path, reason) key for a rule at a node, adding one REFERENCE when the node
     * is pointer-like. Example: (arg, [.f]) with a pointer arg gives (arg, [.f, *], reason). A
     * null pair gives null.
     */
    public static <R extends LoadedRule> Triple<ResolvedType, ElementPath, Reason<R>> makeKeyTriple(
            Pair<ResolvedType, ElementPath> left, R rule)
    {
        if (left == null) return null;
        ElementPath rightPath = left.getRight();
        ElementPath taintPath = taintOf(left.getLeft());
        if (taintPath != ElementPath.EMPTY)
            rightPath = ElementPath.concat(rightPath, taintPath);
        return Triple.of(left.getLeft(), rightPath, toEu(rule, null));
    }

    /**
     * A label gives a label reason; without one a plain rule reason is built.
     */
    private static <R extends LoadedRule> Reason<R> toEu(R rule, LabelBinding label) {
        if (label != null)
            return LabelReason.of(rule, label);
        return RuleReason.of(rule);
    }

    /**
     * Keeps the sink path and map as they are when the node preserves paths. Otherwise the map is
     * detached and the path is cut to its leading REFERENCE, index, REFERENCE prefix. Examples:
     * [*, [3], *, .f] becomes [*, [3], *]; [*, .f] becomes [*]; [.f] becomes empty.
     */
    static Pair<ElementPath, PathConstraint<?>> normalizeAccess(
            MethodCallNode node, ElementPath sinkPath, PathConstraint<?> map)
    {
        if (node.preservePath) return Pair.of(sinkPath, map);
        PathConstraint detached = map == null ? null : map.detach();
        ElementPath normalized = ElementPath.EMPTY;
        if (sinkPath != ElementPath.EMPTY) {
            List links = sinkPath.getElements();
            int index = 0;
            // The index is kept only when it directly follows a leading REFERENCE; index then
            // points past both elements.
            if (links.size() > 1 && links.get(0) == ElementPath.REFERENCE && links.get(1) instanceof IndexElement) {
                normalized = ElementPath.append(normalized, new PathElement[]{ElementPath.REFERENCE, (PathElement) links.get(1)});
                index = 2;
            }
            if (links.size() > index && links.get(index) == ElementPath.REFERENCE) {
                normalized = ElementPath.append(normalized, ElementPath.REFERENCE);
            }
        }
        return Pair.of(normalized, detached);
    }

    /**
     * Makes the first chain element for a source node. The Expression check is made first, then
     * FunctionCall, whose element reads the RETURN receiver at the call's location, and any other
     * node gets a read-expression node.
     */
    ListElement makeSourceElement(ResolvedType source, Reason<? extends LoadedRule> reason,
                               SignedSet deps, @Nullable FunctionDescriptor entry)
    {
        if (source instanceof Expression) {
            return tracker.createReadNodeFromKey(reason, method, (Expression) source, deps);
        }
        if (source instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) CompareUtils.cast(source);
            ResolutionTarget taintNode = entry == null ? null : makeTaintNode(call, entry);
            return tracker.createUnidirectionalEdgeWithKey(taintNode, method, call, reason,
                    new ReceiverRef(ReceiverKind.RETURN, ElementPath.EMPTY), call.getLocation(), deps);
        }
        return tracker.createReadExpressionNode(reason, method, source, deps);
    }

    /**
     * For each caller block in pairsByMethod that does not dominate fromBlock but is, or
     * dominates, one of the join's input blocks, the taints are wrapped with that block's
     * transfers, once per stored pair; with no pairs the list is returned unchanged.
     */
    List<PathChainNode> applyKnownCallers(List<PathChainNode> taints, JoinState fromOp, NodeRef ref) {
        if (callGraphInfo.pairsByMethod.isEmpty()) return taints;
        List inputs = fromOp.getValues(ref);
        BasicBlock fromBlock = fromOp.key;
        for (BasicBlock caller : callGraphInfo.pairsByMethod.keySet()) {
            // A caller block that already dominates the join's own block is skipped.
            if (fromBlock.hasDominator(caller)) continue;
            boolean match = false;
            for (BasicBlock input : (List<BasicBlock>) inputs) {
                if (caller == input || input.hasDominator(caller)) {
                    match = true;
                    break;
                }
            }
            if (match) {
                for (Pair callerInfo : (List<Pair>) (List) callGraphInfo.pairsByMethod.get(caller)) {
                    AbstractTransfer mods = (AbstractTransfer) callerInfo.getRight();
                    taints = new DerefPathWrapper(this, mods).transformAll(taints);
                }
            }
        }
        return taints;
    }

    /**
     * For native code, writing the constant 0 into a char field, directly or through one trailing
     * dereference and then one trailing index, wraps the taints with null-termination
     * dependencies. Example: field buf of type char[] with access path [[i]] strips to empty with
     * char element type, so it applies. Any other case returns taints unchanged.
     */
    private List<PathChainNode> applyPhpDefs(List<PathChainNode> taints, AssignBase<ResolvedType> site) {
        // Only the NATIVE language is handled; other languages return taints unchanged.
        if (method.getLanguage() != Language2.NATIVE) return taints;
        Location access = site.location;
        if (!(access instanceof FieldDescriptor)) return taints;
        ElementPath accessPath = filter.toAccessPath(site.getPath());
        if (accessPath == ElementPath.EMPTY) return taints;
        TypeRef fieldSig = ((FieldDescriptor) access).declaration.getType().getCanonical();
        // A trailing REFERENCE is stripped first and the field type follows one delegation; a
        // trailing index is stripped next and the type follows one array element.
        if (accessPath.last() == ElementPath.REFERENCE) {
            accessPath = ElementPath.parent(accessPath);
            if (fieldSig instanceof DelegatingType) {
                fieldSig = ((DelegatingType) fieldSig).getTarget();
            }
        }
        if (accessPath.last() instanceof IndexElement) {
            accessPath = ElementPath.parent(accessPath);
            if (fieldSig instanceof ArrayTypeBase) {
                fieldSig = ((ArrayTypeBase) fieldSig).getElement();
            }
        }
        // Anything left after stripping means a deeper field access, which is not handled.
        if (accessPath != ElementPath.EMPTY) return taints;
        if (!(fieldSig instanceof PrimitiveParamType)) return taints;
        if (!((PrimitiveParamType) CompareUtils.cast(fieldSig)).sameKindAs(TypeRef.CHAR))
            return taints;
        // Only an integer constant equal to 0 leads to the wrapping.
        ConstValue value = site.value.getTypeSet();
        if (value instanceof IntegerConstant && ((IntegerConstant) value).longValue() == 0) {
            // a zero written into a char field terminates the string
            SignedSet deps = SignedSet.ofSets(
                    new TagSet(RuleTypes.NOT_NULL_TERMINATED),
                    new TagSet(RuleTypes.NULL_TERMINATED, RuleTypes.ZERO_TERMINATED));
            Expression defExpr = site.lhs;
            // Peels array accesses and pointer types down to the base expression that receives the
            // terminator.
            while (defExpr instanceof ArrayTypeNode || defExpr instanceof PointerType) {
                if (defExpr instanceof ArrayTypeNode) {
                    defExpr = ((ArrayTypeNode) defExpr).getLeft();
                    continue;
                }
                defExpr = ((PointerType) defExpr).getPointedType();
            }
            return new TerminatorPathWrapper(this, deps, defExpr).transformAll(taints);
        }
        return taints;
    }

    /**
     * Flattens a node into expressions: an expression is kept as is, and a unary node contributes
     * its operand and alternate recursively.
     */
    private static List<Expression> collectKeyPoints(ResolvedType node) {
        ArrayList<Expression> points = new ArrayList<>();
        collectKeyPointsInto(node, points);
        return points;
    }

    private static void collectKeyPointsInto(ResolvedType node, List<Expression> out) {
        if (node instanceof Expression) {
            out.add((Expression) node);
        } else if (node instanceof UnaryNode) {
            UnaryNode unary = (UnaryNode) CompareUtils.cast(node);
            collectKeyPointsInto(unary.getOperand(), out);
            collectKeyPointsInto(unary.getAlternate(), out);
        }
    }

    /**
     * True when the argument is pointer-like. An argument in the callee position of a FunCallExpr
     * counts as tainted; outside a call the argument's own type decides. Inside a call, the
     * declared parameter type is preferred when known, found by position, or by name for named
     * arguments.
     */
    private static boolean isArgTainted(Expression arg) {
        if (arg.getParent() instanceof FunCallExpr
                && ((FunCallExpr) CompareUtils.cast(arg.getParent())).getChild(0) == arg) {
            return true;
        }
        // An argument whose parent is not a FunctionCall is judged by its own resolved type.
        if (!(arg.getParent() instanceof FunctionCall))
            return arg.getResolvedType().getCanonical().isPointer();
        FunctionCall call = (FunctionCall) CompareUtils.cast(arg.getParent());
        int idx = call.indexOfArgument(arg);
        if (idx >= 0) {
            FunctionDescriptor callee = call.resolveFunction();
            TypeRef paramType = arg.getResolvedType();
            if (callee != null && !(callee instanceof NamedFunction) && !(callee instanceof IntTypeSymbol)) {
                TypeRef[] paramSigs = callee.getParamTypes();
                // A null name means a positional argument; otherwise the name is matched against
                // the callee's parameter names.
                String argName = call.getStringArg(idx);
                if (argName == null) {
                    if (idx < paramSigs.length && paramSigs[idx] != TypeRef.UNKNOWN)
                        paramType = paramSigs[idx];
                } else {
                    List names = callee.getParamNames();
                    if (names != null) {
                        for (int i = 0; i < names.size(); i++) {
                            if (argName.equals(names.get(i))) {
                                if (i < paramSigs.length && paramSigs[i] != TypeRef.UNKNOWN)
                                    paramType = paramSigs[i];
                                break;
                            }
                        }
                    }
                }
            }
            // When no usable parameter type was found, the argument's own type is used.
            return paramType.getCanonical().isPointer();
        }
        assert false : "Call " + call + " does not have arg child " + arg;
        return false;
    }

    /**
     * True when the call's result is pointer-like. The callee's declared return type is used
     * unless the callee is an IntTypeSymbol or has an UNKNOWN return type; then the type of an
     * enclosing assignment's target is used.
     */
    private static boolean isCallTainted(FunctionCall call) {
        TypeRef returnType = null;
        FunctionDescriptor callee = call.resolveFunction();
        if (!(callee instanceof IntTypeSymbol) && (callee == null || callee.getReturnType() != TypeRef.UNKNOWN)) {
            if (callee != null)
                returnType = callee.getReturnType();
        } else {
            Statement statement = call.getEnclosingStatement();
            if (statement instanceof Assignment) {
                returnType = ((Assignment) statement).getTarget().getResolvedType();
            }
        }
        // Without a known non-void type, dynamic languages count the result as tainted and others
        // do not.
        if (returnType != null && returnType != TypeRef.VOID && returnType != TypeRef.UNKNOWN)
            return returnType.isPointer();
        Language2 lang = call.getSymbolScope();
        if (lang != null && lang.isDynamic()) return true;
        return false;
    }

    /**
     * returnTaint for pointer-like arguments and call results, otherwise the empty path; other
     * node kinds give the empty path.
     */
    public static ElementPath taintOf(ResolvedType code) {
        boolean tainted = false;
        if (code instanceof Expression) {
            tainted = isArgTainted((Expression) code);
        } else if (code instanceof FunctionCall) {
            tainted = isCallTainted((FunctionCall) code);
        }
        return tainted ? returnTaint : ElementPath.EMPTY;
    }

    public static ElementPath taintOfType(TypeRef sig) {
        return taintOfTypeFlag(sig, true);
    }

    /**
     * Builds the path that reaches a type's content. Arrays, and delegating types to arrays when
     * withArrays is set, give [REFERENCE, ANY_INDEX], with one more REFERENCE when the element is
     * a delegating type. Other pointers give [REFERENCE] and all other types the empty path.
     */
    public static ElementPath taintOfTypeFlag(TypeRef sig, boolean withArrays) {
        ElementPath info = ElementPath.EMPTY;
        TypeRef stripped = sig.unwrap();
        if (withArrays && (stripped instanceof ArrayTypeBase
                || stripped instanceof DelegatingType && ((DelegatingType) stripped).getTarget() instanceof ArrayTypeBase))
        {
            info = ElementPath.append(info, new PathElement[]{ElementPath.REFERENCE, ElementPath.ANY_INDEX});
            if (stripped instanceof DelegatingType)
                stripped = ((DelegatingType) stripped).getTarget();
            // Example: an array whose elements are delegating types gives [*, [any], *].
            if (((ArrayTypeBase) stripped).getElement().unwrap() instanceof DelegatingType) {
                info = ElementPath.append(info, ElementPath.REFERENCE);
            }
        } else if (stripped.isPointer()) {
            info = ElementPath.append(info, ElementPath.REFERENCE);
        }
        return info;
    }

    /**
     * A call through a FunCallExpr becomes a function-pointer edge carrying the number of targets
     * resolved for it; any other call becomes a direct call edge.
     */
    static ResolutionTarget makeTaintNode(FunctionCall call, FunctionDescriptor callee) {
        if (call instanceof FunCallExpr) {
            int paramCount = AnalysisEngine.getInstance().getWorkQueue().resolveTargets(call).size();
            return new FunctionPointerEdge(call, callee, paramCount, IssueType.FUNCTION_POINTER, DispatchKind.POINTER);
        }
        return new DirectCallEdge(call, callee);
    }

    /**
     * Exposes the shared static set; entries are added only when countGlobalNodes is set.
     */
    public static Set<Triple<ClassDescriptor, ElementPath, TaintPath>> getGlobalTaintNodes() {
        return globalFactSet;
    }
}
