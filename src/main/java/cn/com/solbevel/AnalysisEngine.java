/*
 * Drives the whole back-end run as a single instance that init creates. analyze first loads every
 * compilation unit into the primary name table, resolves annotations, builds the call graph,
 * transforms functions, links call targets and propagates constants, then refreshes functions and
 * runs phase zero and call linking a second time. Phase one then runs the configuration, semantic,
 * structural, null-pointer, stateful, entry-point and taint analyzers over one shared list of
 * analyzable functions. Phase four gathers the issues into the shared set and applies the
 * registered filters. Between phases checkTimeout ends the run once onTimeout has set the static
 * flag, and most per-unit and per-function work runs on pools where a failing item is logged
 * without stopping the others.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Single instance created by init(). getInstance returns null before that.
 */
public class AnalysisEngine
        implements TimeoutListener {
    private final boolean verbose;
    private final PhaseNotifier phaseNotifier;
    /**
     * Switched from its script phase to its analysis phase inside runPostPhases.
     */
    private LabelRegistry dependencyTracker = new LabelRegistry(this);
    private final ProgramModel phaseProgress = new ProgramModel();
    /**
     * The call graph; its getReached set is what the transform, call-target and reset passes
     * iterate over.
     */
    final CallGraph workQueue;
    /**
     * Holds the added rules and the filters from registerFilters; runFilters takes out each filter
     * that removed a finding.
     */
    private final List<Rule> analyzers = new ArrayList<>();
    private List<Pattern> excludePatterns = null;
    /**
     * The functions to check; buildCheckLists reads it, so setIssueSet must come before analyze.
     */
    private FluentList<FunctionDescriptor> issueSet = null;
    /**
     * Static, so shared by every instance. onTimeout sets it, and checkTimeout reads it between
     * phases.
     */
    private static AtomicBoolean timeoutFlag = new AtomicBoolean(false);
    private PersistentMap<Ref<? extends ProgramNode>, Ref<? extends ProgramNode>> nameTableMap = new PersistentMap();
    private final Set<IdentifiedSymbol> vulnerabilities = new SynchronizedPersistentSet<>();
    private Set<FilePath> filePaths;
    private static AnalysisEngine instance;
    /**
     * Replaced only under unitLock. Readers get an immutable snapshot through the volatile read.
     */
    private volatile FluentList<CompilationUnit> compilationUnits = FluentArrayList.empty();
    private final ReentrantLock unitLock = new ReentrantLock();
    private FluentList<CompilationUnit> threadUnits = null;
    /**
     * The units' class declarations. TypeMeta holds its declaration only weakly and complete()
     * drops the unit's members, so without this list a class with no fields could be collected.
     */
    private final List<ClassDecl> classDecls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Per-thread switch: when true, getNameTable and getCompilationUnits use the secondary context
     * and threadUnits.
     */
    ThreadLocal<Boolean> useAltNameTable = new DefaultFalseLocal(this);
    private static final int FORMAT_VERSION = 1;
    private int pendingId = -1;
    private static final int DEFAULT_LEVEL = 1;
    private int lastIndex = -1;
    private final TransformListener stateListener;
    /**
     * A concurrent map, so pool threads can read and write it without an extra lock.
     */
    private Map<IdentifiedSymbol, String> vulnNames = new ConcurrentHashMap<>();

    static {
        // PathSegment's constants are NameSegments: a pool thread initialising NameSegment while
        // another initialises PathSegment would wait on it for ever, so initialise it here first.
        Object unused = PathSegment.EMPTY;
    }

    public static void init() {
        // The assert runs only with assertions enabled. Otherwise a second call replaces the
        // instance.
        assert(instance == null);
        instance = new AnalysisEngine();
    }

    public static AnalysisEngine getInstance() {
        return instance;
    }

    private AnalysisEngine() {
        this.verbose = false;
        this.phaseNotifier = new PhaseNotifier();
        this.stateListener = new DedupListener(this);
        this.workQueue = new CallGraph(this);
    }

    public LabelRegistry getDependencyTracker() {
        return this.dependencyTracker;
    }

    public Set<IdentifiedSymbol> getIssues() {
        return this.vulnerabilities;
    }

    public List<IdentifiedSymbol> drainVulnerabilities() {
        // Returns a snapshot and leaves the shared set empty.
        ArrayList<IdentifiedSymbol> out = new ArrayList<>(this.vulnerabilities);
        this.vulnerabilities.clear();
        return out;
    }

    public FluentList<FunctionDescriptor> getIssueSet() {
        return this.issueSet;
    }

    public void setIssueSet(FluentList<FunctionDescriptor> issueSet) {
        this.issueSet = issueSet;
    }

    public List<TypeMeta> analyzeUnit(CompilationUnit unit) {
        List<TypeMeta> newClasses = null;
        SymbolRegistry symbolRegistry = NameTable.getPrimaryContext();
        // Holding the primary registry's lock makes the index unique per unit. The index is the
        // number of units added before this one, so the third unit gets 2. Units are prepended, so
        // the index does not match list position.
        synchronized (symbolRegistry) {
            unit.prepareMembers();
            newClasses = NameTable.getPrimaryContext().createTypes(unit);
            int unitIndex;
            // prepend yields the new list, which is published by a single volatile write while the
            // lock is held.
            this.unitLock.lock();
            try {
                unitIndex = this.compilationUnits.size();
                this.compilationUnits = this.compilationUnits.prepend(unit);
            } finally {
                this.unitLock.unlock();
            }
            // Set after unitLock is released but still under the registry lock, so no other unit
            // can take the same number.
            unit.setIndex(unitIndex);
            unit.accept(new ElementCollector(), null);
        }
        if (this.verbose) {
            unit.acceptChildren(new SemanticChecker(), null);
        }
        // Class declarations are gathered before complete() runs, because complete() drops the
        // unit's members.
        for (Declaration decl : unit.getMembersView()) {
            if (decl instanceof ClassDecl) {
                this.classDecls.add((ClassDecl) decl);
            }
        }
        unit.complete();
        // The types created for this unit; loadNameTable discards them.
        return newClasses;
    }

    public CallGraph getWorkQueue() {
        return this.workQueue;
    }

    public SymbolRegistry getNameTable() {
        // Read on every call, so one thread can switch to the secondary table while the others
        // stay on the primary one.
        if (this.useAltNameTable.get().booleanValue()) {
            return NameTable.getSecondaryContext();
        }
        return NameTable.getPrimaryContext();
    }

    public PhaseNotifier getPhaseNotifier() {
        return this.phaseNotifier;
    }

    public ProgramModel getPhaseProgress() {
        return this.phaseProgress;
    }

    public Map<IdentifiedSymbol, String> getVulnNames() {
        return this.vulnNames;
    }

    public FluentList<CompilationUnit> getCompilationUnits() {
        // May return null under the alternate table while threadUnits is unset.
        if (this.useAltNameTable.get().booleanValue()) {
            return this.threadUnits;
        }
        return this.compilationUnits;
    }

    /**
     * Filters run in registration order on the shared set. A filter that removes at least one
     * finding is taken out of analyzers, so a later call skips it. Filters that remove nothing or
     * throw stay. i counts every rule, not just filters.
     */
    private void runFilters() {
        // Baseline for the final log, which reports the total removed by all filters together.
        int fullFindings = this.vulnerabilities.size();
        LoggerHolder.getLogger().info("缺陷过滤前:" + fullFindings+" 缺陷");
        LoggerHolder.getLogger().info("缺陷过滤开始……");
        int i = 0;
        Iterator<Rule> it = this.analyzers.iterator();
        while (it.hasNext()) {
            Rule analyzer = it.next();
            i++;
            try {
                // Rules that are not filters still advance i but are otherwise passed over.
                if (!(analyzer instanceof IssueFilter)) continue;
                LoggerHolder.getLogger().info("缺陷过滤 "+i);
                int before = this.vulnerabilities.size();
                ((IssueFilter)analyzer).filter(this.vulnerabilities, this);
                int currentFilterCount = this.vulnerabilities.size();
                // A filter that removed nothing stays in analyzers for the next call.
                if (before == currentFilterCount) continue;
                ProjectLogger.finest(new StringBuilder().append("Filter ").append(((IssueFilter)analyzer).getName()).append(" filtered ").append(before - currentFilterCount).append(" results").toString());
                LoggerHolder.getLogger().info("缺陷过滤"+i+" 过滤 "+(before - currentFilterCount)+" 缺陷");
                // Removal goes through the list's own iterator, so the loop can continue safely.
                it.remove();
            }
            catch (Exception e) {
                // A filter that throws is logged and kept, and the loop moves on to the next rule.
                ProjectLogger.warning(1025, e, new Object[0]);
                LoggerHolder.getLogger().info("缺陷过滤异常:"+i, e);
            }
        }
        // Example: going from 120 findings to 95 logs 25 removed.
        ProjectLogger.severe(new StringBuilder().append("Filtered ").append(fullFindings - this.vulnerabilities.size()).append(" results").toString());
        LoggerHolder.getLogger().info("缺陷过滤完成:"+(fullFindings - this.vulnerabilities.size())+" 缺陷");
    }

    public void addAnalyzer(Rule analyzer) {
        this.analyzers.add(analyzer);
    }

    private String prepareAnalysis() {
        String string;
        try {
            // On success this always returns null. Any failure ends the run with GENERIC_FAILURE.
            // Each call appends the filters again.
            this.registerFilters();
            NameTable.initPrimaryContext();
            string = null;
        }
        catch (Exception e) {
            ProjectLogger.severe(1041, e, new Object[0]);
            throw new ExitError(ExitCode.GENERIC_FAILURE);
        }
        return string;
    }

    private void runPhaseOne(Map<ScanPhase, PersistentSet<FunctionDescriptor>> fnListMap) {
        ProjectScan skyCtx = SkyContextHolder.getSkyContext();
        TimeRecorder.start(TimedPhase.CONFIG);
        try {
            // A failed configuration analysis is only logged; phase one continues.
            this.runTask(new ConfigAnalyzer(skyCtx));
        }
        catch (Throwable e) {
            LoggerHolder.getLogger().error("配置缺陷检测:", e);
        }
        TimeRecorder.stop();
        int maxCheck = 0;
        // maxCheck is the longest list. buildCheckLists shares one list, so this equals its size.
        for (PersistentSet<FunctionDescriptor> fnList : fnListMap.values()) {
            maxCheck = Math.max(fnList.size(), maxCheck);
        }
        // Records the largest list size as PhaseOneUniverse.
        Profiler.setCounter("PhaseOneUniverse", maxCheck);
        // The analyzers run one after another on this thread, in this order; runTask resets each
        // before the next one starts.
        this.runTask(new SemanticAnalyzer(ScanPhase.SEMANTIC,fnListMap.get(ScanPhase.SEMANTIC)));
        this.runTask(new StructuralAnalyzer(ScanPhase.STRUCTURAL,fnListMap.get(ScanPhase.STRUCTURAL)));
        this.runTask(new NullPtrAnalyzer(ScanPhase.NULLPTR,fnListMap.get(ScanPhase.NULLPTR)));
        this.runTask(new ControlFlowAnalyzer(ScanPhase.STATEFUL,fnListMap.get(ScanPhase.STATEFUL)));
        // Profile and issue caches exist only for the entry-point and taint analyzers, not the
        // three before them.
        CacheRegistry.createProfileAndIssuesCaches();
        this.runTask(new EntryPointAnalyzer(ScanPhase.ENTRYPOINT,fnListMap.get(ScanPhase.ENTRYPOINT)));
        this.runTask(new TaintAnalyzer(ScanPhase.TAINTPROPAGATION,fnListMap.get(ScanPhase.TAINTPROPAGATION)));
    }

    @SneakyThrows
    private void runTask(@NotNull AnalysisTask analysisTask) {
        // When analysis time has ended, the task is skipped but still reset. If execute throws,
        // reset is not reached.
        try (ScopedTimer timer = Profiler.startScope(analysisTask.getLabel())) {
            // The end of analysis time is checked per task, so a timeout in the middle of the
            // phase skips only the tasks still to come.
            if (ReloadingConfigHolder.isAnalysisEnd()) {
                LoggerHolder.getLogger().error("分析超时,"+analysisTask.getLabel()+"分析被跳过");
            } else {
                analysisTask.execute();
            }
        }
        // The reset runs after the profiler scope has closed.
        analysisTask.reset();
    }

    private void collectResults() {
        // Order matters: issues are gathered and registered before the registry is cleared, and
        // filtering sees the full set.
        this.vulnerabilities.addAll(Issue.getIssues());
        IdentifiedSymbol.registerAll(this.vulnerabilities);
        IdentifiedSymbol.clearRegistry();
        ProjectLogger.severe(new StringBuilder().append("Analysis found ").append(this.vulnerabilities.size()).append(" vulns").toString());
        // Filtering runs last, so afterwards the set holds only the findings that survived.
        this.runFilters();
    }

    @SneakyThrows
    public void analyze(List<Ref<CompilationUnit>> nameTableList) {
        try {
            try (ScopedTimer timer = Profiler.startScope("BackEnd.Analyze")) {
                // Its result goes to runPostPhases as nameTableSke.
                String nameTableSke = this.prepareAnalysis();
                // The method cache is created before loading; the AST caches are destroyed at the
                // end of loadNameTables.
                CacheRegistry.createMethodCache();
                try {
                    try (ScopedTimer phaseTimer = Profiler.startScope("PHASE_ZERO")) {
                        this.runPostPhases(nameTableList, nameTableSke);
                    }
                }
                finally {
                    // PHASE_ZERO_COMPLETE is announced and the phase expired even when phase zero
                    // throws.
                    this.phaseNotifier.notifyListeners(ScanEvent.PHASE_ZERO_COMPLETE);
                    this.phaseProgress.expire(AnalysisPhase.PHASE_ZERO);
                }
                // Throws ExitError with TIMEDOUT here if onTimeout fired during phase zero.
                AnalysisEngine.checkTimeout();
                // A failure in PhaseZeroCleanup is logged and the run continues.
                AnalysisEngine.runGuardedWith(4, 1034, "", PhaseZeroCleanup::run);
                // Built after the cleanup, from issueSet.
                Map<ScanPhase, PersistentSet<FunctionDescriptor>> fnListMap = this.buildCheckLists();
                try {
                    try (ScopedTimer phaseTimer = Profiler.startScope("PHASE_ONE_TWO")) {
                        // The timer started here is stopped in the finally below, after the
                        // profiler scope has closed.
                        TimeRecorder.start(TimedPhase.SEVENTEENTH);
                        this.runPhaseOne(fnListMap);
                    }
                }
                finally {
                    this.phaseProgress.expire(AnalysisPhase.PHASE_ONE);
                    TimeRecorder.stop();
                }
                AnalysisEngine.checkTimeout();
                // Phase four is skipped when a checkTimeout above throws, but the outer finally
                // still cancels the timeout.
                try (ScopedTimer phaseTimer = Profiler.startScope("PHASE_FOUR")) {
                    this.collectResults();
                }
                finally {
                    this.phaseProgress.expire(AnalysisPhase.PHASE_FOUR);
                }
            }
        }
        finally {
            // Cancels this listener's timeout on every way out, including ExitError.
            TimeoutManager.cancel(this, true);
        }
    }

    // Every check kind works on the same list of analyzable functions
    private Map<ScanPhase, PersistentSet<FunctionDescriptor>> buildCheckLists() {
        Map<ScanPhase, PersistentSet<FunctionDescriptor>> fnListMap = new HashMap<>();
        // issueSet must be set before analyze. All check kinds share this single list instance.
        PersistentSet<FunctionDescriptor> fnList = this.issueSet.stream().filter(this::isAnalyzable).collect(MultisetCollectors.toOrderedSet());
        for (ScanPhase kind : ScanPhase.values()) {
            // Every ScanPhase key maps to the same set object.
            fnListMap.put(kind, fnList);
        }
        return fnListMap;
    }

    private boolean isAnalyzable(FunctionDescriptor fn) {
        // Synthetic functions are rejected before the source file is looked up.
        if (fn.isSynthetic()) {
            return false;
        }
        AbstractSourceLocation sourceFile = fn.getSourceFile();
        // Only defined, non-synthetic functions whose source file is in the project are analyzed.
        if (fn.hasDeclaration() && sourceFile != null && sourceFile.hasFile()) {
            return true;
        }
        return false;
    }

    private void registerFilters() {
        // Registration order is the order runFilters applies them.
        this.analyzers.add(new ExclusionFilter());
        this.analyzers.add(new DuplicateFilter());
        this.analyzers.add(new AspxFileFilter());
        this.analyzers.add(new SuppressionFilter());
        this.analyzers.add(new LocationFilter());
        this.analyzers.add(new RuleFilter());
    }

    private void loadNameTable(Ref<CompilationUnit> uRef, AtomicInteger counter, AtomicInteger levelCap, int threadCount) {
        try {
            CompilationUnit unit = uRef.resolve();
            // An unresolvable unit is logged and skipped. A failing unit is logged and does not
            // stop the others. The progress step is taken either way.
            if (unit == null) {
                ProjectLogger.fine(20391, new Object[0]);
                return;
            }
            // The new types that analyzeUnit returns are not used here.
            this.analyzeUnit(unit);
        }
        catch (CodedException e) {
            LoggerHolder.getLogger().error("", e);
            ProjectLogger.log(e);
        }
        catch (Exception e2) {
            // Uses the unit's platform-neutral path for the message, or <unknown> when there is no
            // unit.
            String source = uRef.getUnit() == null ? "<unknown>" : uRef.getUnit().getPlatformNeutralPath();
            ProjectLogger.log(new LogMessage(4, 1029, source), e2);
        }
        finally {
            ScanProgress.step();
        }
        // Skipped when the unit did not resolve, because that branch returns; it still runs after
        // a caught exception.
        ThreadPools.logCounted("Loaded nametable with ", counter, " compilation units", levelCap, threadCount);
    }

    private void loadNameTables(Collection<Ref<CompilationUnit>> nameTableList2) {
        TimeRecorder.start(TimedPhase.FIFTH);
        ScanProgress.beginCountedPhase(ScanPhase.FIFTH, nameTableList2.size());
        // Integer division: 10 units give 2, fewer than 4 give 0.
        int threadCount = nameTableList2.size() / 4;
        AtomicInteger counter = new AtomicInteger();
        // levelCap starts at threadCount, and both are passed to logCounted together with the
        // shared counter.
        AtomicInteger levelCap = new AtomicInteger(threadCount);
        ProjectLogger.info(new StringBuilder().append("Loading nametable with ").append(nameTableList2.size()).append(" compilation units").toString());
        // Each unit runs loadNameTable on the pool; errors that escape it go to reportError.
        ThreadPools.executeAllPooled("MBJ", "NameTableLoading", nameTableList2, uRef -> this.loadNameTable(uRef, counter, levelCap, threadCount), this::reportError);
        // The AST caches created in analyze are dropped once all units are loaded.
        CacheRegistry.destroyAstCaches();
        ScanProgress.endPhase();
        TimeRecorder.stop();
    }

    private void runPostPhases(List<Ref<CompilationUnit>> nameTableList, String nameTableSke) {
        try {
            TimeRecorder.start(TimedPhase.FOURTH);
            try {
                this.loadNameTables(nameTableList);
            }
            finally {
                // The registry is enabled and unresolved names are cleared even if loading fails.
                NameTable.getPrimaryContext().setEnabled(true);
                VariableResolver.clearUnresolvedNames();
            }
            if (this.verbose) {
                return;
            }
            AnalysisEngine.checkTimeout();
            TimeRecorder.start(TimedPhase.SIXTH);
            // The unit list is read once here and handed to the pool.
            ThreadPools.executeAllPooled("ZSCDY", "Annotations1", this.getCompilationUnits(), CompilationUnit::resolveAnnotations, this::reportUnitError);
            TimeRecorder.stop();
            // Inheritance is applied after annotations resolve and before annotation values and
            // rule analysis.
            ImplicitOverrideResolver.applyInheritance(NameTable.getPrimaryContext(), this.getCompilationUnits());
            try {
                ProjectScan skyCtx = SkyContextHolder.getSkyContext();
                // A failure to start the dynamic rule changes is logged and does not stop the
                // setup.
                new Analyzer(skyCtx).start();
            }
            catch (Throwable e) {
                LoggerHolder.getLogger().error("加载规则动态修改异常:", e);
            }
            AnalysisEngine.checkTimeout();
            TimeRecorder.start(TimedPhase.SEVENTH);
            ThreadPools.executeAllPooled("ZSCDE", "Annotations2", this.getCompilationUnits(), CompilationUnit::resolveAnnotationValues, this::reportUnitError);
            TimeRecorder.stop();
            AnalysisEngine.checkTimeout();
            // Reaching types are computed per unit first, and runTaintGeneration then builds the
            // call graph from the same units.
            this.runPhaseZero();
            this.runTaintGeneration();
            AnalysisEngine.checkTimeout();
            // The Analyzer's callbacks run between beginScriptPhase and beginAnalysisPhase.
            this.dependencyTracker.beginScriptPhase();
            try {
                ProjectScan skyCtx = SkyContextHolder.getSkyContext();
                Analyzer analyzer = new Analyzer(skyCtx);
                analyzer.stop();
                analyzer.runCallbacks();
            }
            finally {
                // The analysis phase begins even if the script callbacks throw.
                this.dependencyTracker.beginAnalysisPhase();
            }
            // Inferred constants are resolved only after the analysis phase has begun.
            this.workQueue.resolveInferredConstants();
        }
        catch (CodedException e2) {
            // Both handlers only log, so a failure anywhere in the block above still lets the
            // transform and the later steps run.
            ProjectLogger.log(e2);
        }
        catch (Exception e3) {
            LoggerHolder.getLogger().error("类型追踪有误："+e3.toString(), e3);
            ProjectLogger.log(new LogMessage(4, 1009, "<unknown>"), e3);
        }
        finally {
            // Stops the timer started at the top of the try, whatever happened inside it.
            TimeRecorder.stop();
        }
        
        // These steps run outside the try, so an exception thrown by them propagates to analyze.
        this.runTransform();
        this.runCallTargets();
        AnalysisEngine.checkTimeout();
        TimeRecorder.start(TimedPhase.TWELFTH);
        // Constant propagation runs over the whole call graph after call targets are linked.
        ConstantPropagation.run(this.workQueue);
        TimeRecorder.stop();
        // Edge cutting is enabled before functions are refreshed. Phase zero and call-target
        // linking then run a second time on the refreshed declarations.
        SplitEdgeCutter.enable();
        this.resetFunctions();
        this.runPhaseZero();
        this.runCallTargets();
    }

    private void runPhaseZero() {
        TimeRecorder.start(TimedPhase.EIGHTH);
        // Called twice per analysis, once before and once after the function reset.
        ScanProgress.beginCountedPhase(ScanPhase.EIGHTH, this.getCompilationUnits().size());
        ThreadPools.executeAllPooled("FDLZ", "PhaseZero", this.getCompilationUnits(), this::transformUnit, this::reportUnitError);
        ScanProgress.endPhase();
        TimeRecorder.stop();
    }

    private void transformUnit(CompilationUnit unit) {
        try {
            this.workQueue.runReachingTypes(unit);
        }
        finally {
            // Stepped in finally, so the progress count completes even when a unit fails.
            ScanProgress.step();
        }
    }

    private void reportUnitError(Throwable e, CompilationUnit unit) {
        if (e instanceof CodedException) {
            ProjectLogger.log((CodedException)e);
        } else if (unit.getLocation() == null) {
            ProjectLogger.severe(1009, e, "");
        } else {
            ProjectLogger.severe(1009, e, unit.getLocation().getFile().getPlatformSpecificString());
        }
    }

    private <A> void reportError(Throwable e, A a) {
        if (e instanceof CodedException) {
            ProjectLogger.log((CodedException)e);
        } else {
            ProjectLogger.severe(1038, e, new Object[0]);
        }
    }

    private void runTaintGeneration() {
        TimeRecorder.start(TimedPhase.NINTH);
        ScanProgress.beginCountedPhase(ScanPhase.NINTH, this.getCompilationUnits().size());
        try {
            ThreadPools.executeAllPooled("FDTG", "PhaseZero", this.getCompilationUnits(), this::runTaintUnit, this::reportUnitError);
        }
        finally {
            // The call graph is built even if a unit fails. endPhase is skipped if the pool
            // throws.
            this.workQueue.build();
        }
        ScanProgress.endPhase();
        TimeRecorder.stop();
    }

    private void runTaintUnit(CompilationUnit unit) {
        try {
            this.workQueue.buildCallGraph(unit);
        }
        finally {
            ScanProgress.step();
        }
    }

    private void runTransform() {
        try {
            TimeRecorder.start(TimedPhase.TENTH);
            // Every reached function is transformed on the pool; the finally still expires the
            // phase, ends progress and stops the timer if the pool throws.
            ScanProgress.beginCountedPhase(ScanPhase.TENTH, this.workQueue.getReached().size());
            ThreadPools.executeAllPooled("NstTransformer", "PreTransform", this.workQueue.getReached(), TransformerRegistry::transformFunction, this::reportError);
        }
        finally {
            this.phaseProgress.expire(AnalysisPhase.NST_TRANSFORM);
            ScanProgress.endPhase();
            TimeRecorder.stop();
        }
    }

    private void runCallTargets() {
        // Covers the same reached set; each function's calls are resolved while its declaration is
        // marked done.
        ThreadPools.executeAllPooled("CallTargets", "PreTransform", this.workQueue.getReached(), this::linkCallTargets, this::reportError);
    }

    private void linkCallTargets(FunctionDescriptor fn) {
        FunDecl fd = fn.getDeclaration();
        // Functions without a declaration have nothing to link and are skipped.
        if (fd == null) {
            return;
        }
        // The declaration is marked done only while its calls are resolved. If resolveCalls
        // throws, the mark stays.
        fd.markAsDone();
        this.workQueue.resolveCalls((ProgramNode)fd);
        fd.unmarkDone();
    }

    private void resetFunctions() {
        ThreadPools.executeAllPooled("FunctionReset", "PhaseZero", this.workQueue.getReached(), this::resetFunction, this::reportError);
    }

    private void resetFunction(FunctionDescriptor fn) {
        FunDecl fd = fn.getDeclaration();
        if (fd == null) {
            return;
        }
        // Refreshes every reached declaration ahead of the second pass of phase zero and call
        // linking.
        fd.refresh();
    }

    /**
     * CodedException is logged as-is. Other exceptions are wrapped with the given category and
     * code. Errors propagate.
     */
    public static void runGuarded(int category, int code, Runnable runnable) {
        try {
            runnable.run();
        }
        catch (CodedException e) {
            ProjectLogger.log(e);
        }
        catch (Exception e2) {
            ProjectLogger.log(new LogMessage(category, code, new Object[0]), e2);
        }
    }

    /**
     * Like runGuarded, but passes the node's source file as the message argument.
     */
    public static void runGuardedFor(int category, int code, Language node, Runnable runnable) {
        try {
            runnable.run();
        }
        catch (CodedException e) {
            ProjectLogger.log(e);
        }
        catch (Exception e2) {
            String source = "unknown";
            AbstractSourceLocation sourceLocation = node.getSourceFile();
            // Uses the node's source path when available, otherwise "unknown".
            if (sourceLocation != null) {
                // Only the result of getSourceFile is checked for null; getFile is called on it
                // directly.
                source = sourceLocation.getFile().getPlatformSpecificString();
            }
            ProjectLogger.log(new LogMessage(category, code, source), e2);
        }
    }

    public static void runGuardedWith(int category, int code, String source, Runnable runnable) {
        try {
            runnable.run();
        }
        catch (CodedException e) {
            ProjectLogger.log(e);
        }
        catch (Exception e2) {
            ProjectLogger.log(new LogMessage(category, code, source), e2);
        }
    }

    public static void runGuardedWithArgs(int category, int code, String[] args, Runnable runnable) {
        try {
            runnable.run();
        }
        catch (CodedException e) {
            ProjectLogger.log(e);
        }
        catch (Exception e2) {
            ProjectLogger.log(new LogMessage(category, code, args), e2);
        }
    }

    /**
     * Volatile, so checkCancelled on other threads sees an abort that handleOutOfMemory sets under
     * this instance's lock.
     */
    private volatile boolean aborted = false;
    /**
     * Changed only inside the synchronized handleOutOfMemory.
     */
    private int memoryErrorCount = 0;

    public void checkCancelled() {
        if (this.aborted) {
            throw new ExitError(ExitCode.GENERIC_FAILURE);
        }
    }

    public synchronized void handleOutOfMemory(OutOfMemoryError e) {
        // Counting is synchronized. With the default limit of 10, the eleventh error aborts. After
        // an abort, every later call and checkAborted throws.
        if (this.aborted) {
            throw new ExitError(ExitCode.GENERIC_FAILURE);
        }
        ++this.memoryErrorCount;
        LoggerHolder.getLogger().error("内存不足", e);
        // The limit is read from the reloading configuration on each call, so a changed
        // MemoryErrorLimit applies from the next error.
        if (this.memoryErrorCount > ReloadingConfigHolder.getConfiguration().getInt("MemoryErrorLimit", 10)) {
            this.aborted = true;
            ProjectLogger.severe(1105, new Object[0]);
            throw new ExitError(ExitCode.GENERIC_FAILURE);
        }
    }

    public static boolean isTimedOut() {
        return timeoutFlag.get();
    }

    public static void checkTimeout() {
        if (timeoutFlag.get()) {
            ProjectLogger.severe(1042, new Object[0]);
            // A thread dump goes to the fine log before the TIMEDOUT exit.
            ProjectLogger.fine(20394, Profiler.threadDump());
            throw new ExitError(ExitCode.TIMEDOUT);
        }
    }

    @Override
    public void onTimeout() {
        // Only sets the flag; the run notices it at the next checkTimeout.
        timeoutFlag.set(true);
    }

    public Set<FilePath> getFilePaths() {
        return this.filePaths;
    }

    public void setFilePaths(Set<FilePath> filePaths) {
        this.filePaths = filePaths;
    }

    public static AtomicBoolean getTimeoutFlag() {
        // Returns the current static flag object, so a caller can set it directly without going
        // through onTimeout.
        return timeoutFlag;
    }

    public static void setTimeoutFlag(AtomicBoolean timeoutFlag) {
        // Replaces the static flag for all instances. onTimeout sets whichever flag is current.
        AnalysisEngine.timeoutFlag = timeoutFlag;
    }
}
