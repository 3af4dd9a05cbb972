/*
 * Holds call-graph state: the reached functions, candidate functions for pointer calls, a per-site
 * cache of potential targets, the dataflow key methodsByKey, and constants queued per class in
 * constantsByMethod. Unit summaries and sorted constant sets add to constantsByMethod, and
 * applyConstants moves its entries onto classes as imports. computeTargets resolves each call
 * site, records type arguments and adds the targets as edges. processRoutine runs the three
 * per-function tasks once per function, and build reruns flagged tasks from a worklist until none
 * are left, then sets visited and scheduler to null.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Builds the call graph, resolves the targets of each call and reruns per-function tasks until no
 * task flag is left. writeState and readState carry only reached, candidates, potentialsCache and
 * methodsByKey.
 */
public class CallGraph implements Serializable {
    /**
     * Per-function Boolean key named NonReturning, registered under the FOREVER analysis phase.
     */
    public static final ModelKey<FunctionDescriptor, Boolean> nonReturningKey = ProgramModel.mkKey("NonReturning", AnalysisPhase.FOREVER);
   
	/**
	 * Transient and not written by writeState, so readState must create it again.
	 */
	transient Lock lock;
    /**
     * Visited over a whole unit by runReachingTypes; it receives this graph when built.
     */
    private final ScopeHookVisitor scopeHookVisitor;
    /**
     * Fills the set that resolveCalls passes it with the calls found under a payload.
     */
    private final CalleeSetCollector calleeCollector;
    /**
     * Functions scanned when the type-set lookup for a pointer call finds nothing; volatile, so a
     * replaced set is seen by every thread, and saved by writeState.
     */
    volatile PersistentSet<FunctionDescriptor> candidates = PersistentSet.empty();
    
    /**
     * Keyed by call location plus argument count. Each key is filled once with putIfAbsent, so
     * when two threads scan the same site the first list stays.
     */
    private ConcurrentMap<CallSiteKey, PersistentSet<FunctionDescriptor>> potentialsCache = new ConcurrentHashMap<CallSiteKey, PersistentSet<FunctionDescriptor>>();
    
    
    /**
     * Added to plugins first by initPlugins, ahead of IdlCallResolver.
     */
    final CallTargetFinder defaultPlugin = new CallTargetFinder();
    /**
     * Supplies the dependency tracker's task and receives the issue set when build starts.
     */
    final AnalysisEngine context;
    
    private final FunctionAnalysisTask[] tasks;
    /**
     * Functions with pending task flags: build fills it through prepare and drains it, and
     * processRoutine pushes onto it.
     */
    private final FunctionWorklist worklist;
    private final PluginChain taskRunner;
  
    /**
     * Handed to getDataflowInfoFor when a pointer call is resolved, and saved and restored with
     * the graph state.
     */
    ConcurrentMap<FieldMeta, Set<FunctionDescriptor>> methodsByKey = new ConcurrentHashMap<FieldMeta, Set<FunctionDescriptor>>();
   
    /**
     * Read by resolveInferredConstants, which then sets it to null.
     */
    MemberAccessCollector resolver;
    private static final boolean TRACK_NON_RETURNING = true;
    private static final boolean debugEnabled = false;
    /**
     * getReached returns its current set, which build queues and pruneCallGraph walks.
     */
    SynchronizedPersistentSet<FunctionDescriptor> reached;
    /**
     * Counts the runs of each function, reruns included; processRoutine asserts a zero count, and
     * build sets it to null once done.
     */
    Bag<FunctionDescriptor> visited = new Bag<FunctionDescriptor>();
    /**
     * Run on the call itself by NodeWorklist.propagate when a call is neither a FunCallExpr nor a
     * NamedNode.
     */
    private final List<CallSiteCollector> visitors = new ArrayList<CallSiteCollector>();
    /**
     * Run by the same worklist on each target it yields.
     */
    private final List<IndirectCallResolver> plugins = new ArrayList<IndirectCallResolver>();
    /**
     * Per-function task flags indexed by task position.
     */
    FlagStore scheduler;
    /**
     * Filled from the resolver for FSPROJECT only, or through its setter.
     */
    private FieldFunctionMap<FieldMeta, FunctionDescriptor> inferredConstants;
    private FieldFunctionMap<FieldMeta, FunctionDescriptor> inferredTypes;
    public static final FunctionAnalysisTask controlFlowTask = new ControlFlowGraphTask("ControlFlowGraph");
    public static final FunctionAnalysisTask nonReturningTask = new NonReturningTask("NonReturning");
    /**
     * Order in which resolveConstantSets handles groups of classes; set only by
     * resolveInferredConstants.
     */
    private List<Set<ClassDescriptor>> sortedConstantSets;
    /**
     * Handed to CallGraphBuilder, SummaryCollector and CalleeSummaryVisitor, which may queue
     * constants into it; applyConstants moves each entry onto its class and empties the map.
     */
    ConcurrentMap<ClassDescriptor, Set<ConstValue>> constantsByMethod;
	private static final int DEFAULT_LIMIT = 10;
	   
    /**
     * Must write in the same order that readState reads: reached, candidates, potentialsCache,
     * methodsByKey.
     */
    public void writeState(ObjectOutputStream out) throws IOException {
          out.writeObject(reached);
          out.writeObject(candidates);
          out.writeObject(potentialsCache);
          out.writeObject(methodsByKey);
    }
    
    @SuppressWarnings("unchecked")
	public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
          // Each cast checks only the raw class; element types are unchecked, hence the
          // suppression.
          reached = (SynchronizedPersistentSet<FunctionDescriptor>) in.readObject();
          candidates = (PersistentSet<FunctionDescriptor>) in.readObject();
          potentialsCache = (ConcurrentMap<CallSiteKey, PersistentSet<FunctionDescriptor>>) in.readObject();
          methodsByKey = (ConcurrentMap<FieldMeta, Set<FunctionDescriptor>>) in.readObject();
          // The lock is not part of the written state, so a fresh one is created here.
          lock = new ReentrantLock();
          // Runs after the four fields and the lock are back in place.
          DeserializationHook.run();
    }
    
    /**
     * The position of each task in tasks is its flag index in scheduler and the plugin index
     * during a run: control flow is 0, non-returning is 1, the dependency tracker is 2. Reordering
     * the list changes which flag triggers which task.
     */
    public CallGraph(AnalysisEngine context) {
    	// reached, scheduler and lock exist before the visitors and tasks are created; FlagStore
    	// is given this while construction is still under way.
    	this.reached = new SynchronizedPersistentSet<FunctionDescriptor>();
    	this.scheduler = new FlagStore(this);
    	this.lock = new ReentrantLock();
        this.context = context;
        this.scopeHookVisitor = new ScopeHookVisitor(this);
        this.calleeCollector = new CalleeSetCollector();
        // Fills plugins and visitors before any task is built.
        initPlugins();
        ArrayList<FunctionAnalysisTask> list = new ArrayList<FunctionAnalysisTask>();
        list.add(controlFlowTask);
        list.add(nonReturningTask);
        // The third task comes from the engine's dependency tracker, so it varies with the
        // context.
        list.add(context.getDependencyTracker().createAnalysis());
        this.tasks = list.toArray(new FunctionAnalysisTask[list.size()]);
        this.worklist = new FunctionWorklist(this);
        // Built after worklist and tasks because it takes both.
        this.taskRunner = new PluginChain(this, worklist, tasks);
        this.resolver = new MemberAccessCollector(context);
        this.constantsByMethod = Maps.newConcurrentMap();
    }
        
    public void runReachingTypes(CompilationUnit unit) {
        // Visits the whole unit with scopeHookVisitor inside a profiler scope that ends even if
        // the visit throws.
        Profiler.startScope("CallGraphBuilder.ReachingTypes");
        try {
            unit.accept(scopeHookVisitor, null);
        } finally {
            Profiler.endScope();
        }
    }
    
    /**
     * The file-scope initializer is built inside its own session, and endSession runs even if
     * build throws. Each function of the unit is handled afterwards by ReachingTypesVisitor.
     */
    public void buildCallGraph(CompilationUnit unit) {
         Profiler.startScope("CallGraphBuilder");
        try {
            FunDecl routine = unit.getFileScopeInit();
            if (routine != null) {
                routine.beginSession();
                try {
                	// A fresh builder per routine, sharing constantsByMethod with every other
                	// builder.
                	CallGraphBuilder callGraphBuilder = new CallGraphBuilder(this, routine, constantsByMethod);
                    callGraphBuilder.build();
                } finally {
                    routine.endSession();
                }
            }
            // Runs whether or not the unit has a file-scope initializer.
            unit.acceptFunctions(new ReachingTypesVisitor(this), null);

        } finally {
            Profiler.endScope();
        }
    }
    
    public void analyzeRoutine(FunDecl routine) {
    	// Unlike buildCallGraph, the builder visits the routine rather than calling build, and no
    	// session is opened around it.
    	CallGraphBuilder callGraphBuilder = new CallGraphBuilder(this, routine, constantsByMethod);
        routine.accept(callGraphBuilder, null);
    }
    
    /**
     * Adds each value as an import of its key, then clears the map so the next call does not apply
     * the same batch again.
     */
    private void applyConstants(ConcurrentMap<ClassDescriptor, Set<ConstValue>> map) {
        // Every value of an entry is added, so a class listed with 3 values receives 3 addImport
        // calls before the map is cleared.
        for (Map.Entry<ClassDescriptor, Set<ConstValue>> entry : map.entrySet()) {
            ClassDescriptor method = entry.getKey();
            for (ConstValue value : entry.getValue()) {
                method.addImport(value);
            }
        }
        map.clear();
    }
    
    /**
     * Pending constants are applied first. Every reached function is queued, and only the tasks
     * flagged on each popped function are rerun until the queue is empty. Then every task's finish
     * runs once.
     */
    public void build() {
        try {
            applyConstants(constantsByMethod);
            ProjectLogger.info("Completing call graph");
            // Every reached function seeds the queue, and the same list becomes the engine's issue
            // set.
            FluentArrayList<FunctionDescriptor> worklist = new FluentArrayList<FunctionDescriptor>(getReached());
            context.setIssueSet(worklist);
            this.worklist.prepare(worklist);
            while (!this.worklist.isEmpty()) {
                Profiler.incrementCounter("CallGraphBuilder.Plugins.Revisits");
                FunctionDescriptor function = this.worklist.pop();
                // Anything pushed during this call is popped in a later pass, so the loop ends
                // only once a pass adds nothing.
                processRoutineAgain(function, function.getDeclaration());
            }
            finishTasks();
            return;
        } finally {
            // Nulled even on failure. processRoutine and processRoutineAgain need both, so they
            // cannot run after build.
            this.visited = null;
            this.scheduler = null;
        }
    }
    
    /**
     * Roots without a dot are found by findFuns. Roots with a dot are looked up in a map from
     * getName, which is built on the first such root. Every function that can reach a root through
     * in-neighbors is kept, and reached functions outside that set lose their declaration.
     */
    private FluentList<FunctionDescriptor> pruneCallGraph() {
        List<String> rootMethods = new ArrayList<String>();
        
        // Functions still to process; being a LinkedHashSet, the next one taken below is the
        // oldest pending.
        Set<FunctionDescriptor> pruneTo = new LinkedHashSet<FunctionDescriptor>();
        Collection<FunctionDescriptor> allRoutines = NameTable.getPrimaryContext().getAllFuns();
        Map<String, ArrayList<FunctionDescriptor>> map = null;
        for (String name : rootMethods) {
            if (!name.contains(".")) {
                // Find by name only
                Iterable<FunctionDescriptor> matching = NameTable.getPrimaryContext().findFuns(name);
                if (!matching.iterator().hasNext()) {
                    // A missing bare-name root is only reported; the remaining roots are still
                    // processed.
                    Console.STDOUT.println("Can't find call graph prune root: " + name);
                }
                for (FunctionDescriptor method : matching) {
                    pruneTo.add(method);
                }
                continue;
            }
            if (map == null) {
                map = new HashMap<String, ArrayList<FunctionDescriptor>>();
                for (FunctionDescriptor method : allRoutines) {
                    String key = method.getName();
                    ArrayList<FunctionDescriptor> matching = map.get(key);
                    if (matching == null) {
                        matching = new ArrayList<FunctionDescriptor>();
                        map.put(key, matching);
                    }
                    matching.add(method);
                }
            }
            // A dotted root with no map entry is reported and skipped.
            ArrayList<FunctionDescriptor> matching2 = map.get(name);
            if (matching2 == null) {
                Console.STDOUT.println("Can't find call graph prune root: " + name);
            } else {
                pruneTo.addAll(matching2);
            }
        }
        Set<FunctionDescriptor> accumulator = new LinkedHashSet<FunctionDescriptor>();
        // Takes any pending function, keeps it and queues its unseen callers. A kept function is
        // never queued again, so the loop ends.
        while (!pruneTo.isEmpty()) {
            FunctionDescriptor r = pruneTo.iterator().next();
            pruneTo.remove(r);
            accumulator.add(r);
            for (FunctionDescriptor pred : r.getInNeighbors()) {
                if (!accumulator.contains(pred)) {
                    pruneTo.add(pred);
                }
            }
        }
        // total counts only reached functions with secondary meta, while every reached function
        // outside accumulator loses its declaration; with 10 such functions and 4 kept, the
        // message reads removed 6 of 10.
        int total = 0;
        for (FunctionDescriptor r2 : getReached()) {
            if (r2.hasSecondaryMeta()) {
                total++;
            }
            if (!accumulator.contains(r2)) {
                r2.clearDeclaration();
            }
        }
        Console.STDOUT.println("Call graph pruned: removed " + (total - accumulator.size()) + " of " + total + " routines");
        // Kept functions come back in the order they were taken from pruneTo.
        return new FluentArrayList<FunctionDescriptor>(accumulator);
    }
    
    /**
     * The resolver is dropped in the finally block even on failure, so a second call fails on the
     * null resolver. Inferred constants and types are kept only for FSPROJECT.
     */
    @SuppressWarnings("unused")
    @SneakyThrows
	public void resolveInferredConstants() {
        // The timer scope closes on every exit, including the early return; SneakyThrows lets
        // checked exceptions escape without a throws clause.
        try (ScopedTimer t = Profiler.startScope("InferredConstantResolution")) {
            Set<ClassDescriptor> inferredClasses;
            try {
                applyConstants(this.constantsByMethod);
                // If applyConstants or getInferredClasses throws, the finally still runs and the
                // exception leaves the method.
                inferredClasses = resolver.getInferredClasses();
            } finally {
                ProjectType projectType = SkyContextHolder.getSkyContext().getProjectType();
                // For any other project type, inferredConstants and inferredTypes keep their
                // earlier values.
                if (projectType == ProjectType.FSPROJECT) {
                    inferredConstants = resolver.getInferredConstants();
                    inferredTypes = resolver.getInferredTypes();
                }
                resolver = null;
            }
            // With no inferred classes, nothing is sorted and sortedConstantSets keeps its earlier
            // value.
            if (CollectionUtils.isEmpty(inferredClasses)) {
                return;
            }
            // A hash set, so the order of classes here and in the pool is unspecified.
            Set<ClassDescriptor> classesToBeResolved = Sets.newHashSet();
            for (ClassDescriptor classDescriptor : inferredClasses) {
                // Classes with known constants that hold neither null nor an enum constant are
                // left out of sorting and resolving.
                if (needsResolution(classDescriptor)) {
                    classesToBeResolved.add(classDescriptor);
                }
            }
            // One sorter is shared by all pool threads. Every visit also gets the full set of
            // classes being resolved.
            final ConstantOrderVisitor sorter = new ConstantOrderVisitor(classesToBeResolved);
            // Every class is a separate pool task; handleConstantError logs each failure.
            ThreadPools.executeAllPooled("InferredConstants.Sorting", "InferredConstants.Sorting", classesToBeResolved, new ItemAction<ClassDescriptor>() {
                @Override
                public void execute(final ClassDescriptor classDesc) {
                    for (final FunctionDescriptor method : classDesc.getMembers()) {
                        FunDecl routine = method.getDeclarationOrNull();
                        if (routine == null) {
                            continue;
                        }
                        routine.accept(sorter, Pair.of(classDesc, classesToBeResolved));
                    }
                }
            }, this::handleConstantError);
            // Sets are resolved in the order the sorter returns them.
            this.sortedConstantSets = sorter.getSortedSets();
            // Runs within the same timer scope, right after sorting.
            resolveConstantSets();
        }
    }
    
    /**
     * A no-op until resolveInferredConstants has stored sorted sets. Empty sets are skipped, and
     * pending constants are applied after each set is submitted.
     */
    @SneakyThrows
    public void resolveConstantSets() {
        if (this.sortedConstantSets == null) {
            return;
        }
        // The pool is closed when the loop ends or throws.
        try (final NamedThreadPool pool = ThreadPools.newPool("InferredConstants.Resolving", "InferredConstants.Resolving")) {
            for (final Set<ClassDescriptor> s : sortedConstantSets) {
                // Null groups are skipped as well, since CollectionUtils.isEmpty accepts null.
                if (CollectionUtils.isEmpty(s)) {
                    continue;
                }
                // Sets go to the pool one at a time in sorted order, and applyConstants runs after
                // each submitAll returns, before the next set is submitted.
                ThreadPools.submitAll(pool, s, this::propagateConstant, this::handleConstantError);
                applyConstants(this.constantsByMethod);
            }
        }
    }
    
    /**
     * Summarizes all units in a pool, then applies the collected constants and resolves any sorted
     * sets. Errors are printed and rethrown.
     */
    public void runPhases(List<CompilationUnit> units) {
    	try {
    		// Each unit is summarized by propagateRoutine; handleError receives every failure with
    		// its unit.
    		ThreadPools.executeAllPooled("CSHCYBLCLFX", "PhaseZero", units, this::propagateRoutine, this::handleError);
            applyConstants(this.constantsByMethod);
            resolveConstantSets();

        } catch (Throwable t) {
            t.printStackTrace();
            // Compiles without a throws clause through Java's precise rethrow, since the try block
            // throws no checked exceptions.
            throw t;
        }
       
    }
    
    /**
     * The file-scope initializer is summarized before the unit's functions.
     */
    private void propagateRoutine(CompilationUnit unit) {
        try {
            FunDecl routine = unit.getFileScopeInit();
            if (routine != null) {
                // Constants it queues wait in constantsByMethod until runPhases applies them after
                // all units are done.
                SummaryCollector summarizeMethodRoutine = new SummaryCollector(this, routine, this.constantsByMethod);
                summarizeMethodRoutine.run();
            }
            unit.acceptFunctions(new ConstantPropagationVisitor(this), null);
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
    }
    
    /**
     * Coded exceptions are logged as they are. Any other error is logged under code 1009 with the
     * unit's file path.
     */
    private void handleError(Throwable error, CompilationUnit unit) {
        if (error instanceof CodedException) {
            final CodedException codedEx = (CodedException) error;
            ProjectLogger.log(codedEx);
        } else {
            ProjectLogger.severe(1009, error, unit.getLocation().getFile().getPlatformSpecificString());
        }
    }
   
    public FieldFunctionMap<FieldMeta, FunctionDescriptor> getInferredConstants() {
        return this.inferredConstants;
    }
    
    public FieldFunctionMap<FieldMeta, FunctionDescriptor> getInferredTypes() {
        return this.inferredTypes;
    }
    
    public void setInferredConstants(FieldFunctionMap<FieldMeta, FunctionDescriptor> inferredConstants) {
        this.inferredConstants = inferredConstants;
    }
    
    public void setInferredTypes(FieldFunctionMap<FieldMeta, FunctionDescriptor> inferredTypes) {
        this.inferredTypes = inferredTypes;
    }
  
    private void handleConstantError(Throwable error, ClassDescriptor data) {
        // Only the error goes to the log under code 1038; the class is not mentioned.
        ProjectLogger.severe(1038, error);
    }
    
    /**
     * Runs once per class in the resolving pool: each declared member is visited by a fresh
     * CalleeSummaryVisitor, with the class as the visit argument.
     */
    @Marker2
    private void propagateConstant(final ClassDescriptor method) {
        for (final FunctionDescriptor reachableMethod : method.getMembers()) {
            FunDecl routine = reachableMethod.getDeclarationOrNull();
            if (routine == null) {
                continue;
            }
            CalleeSummaryVisitor calleeSummarizer = new CalleeSummaryVisitor(reachableMethod, constantsByMethod);
            routine.accept(calleeSummarizer, method);
        }
    }
    
    /**
     * A class needs resolution when its constants are unknown, contain null or contain an enum constant.
     */
    private boolean needsResolution(ClassDescriptor classInfo) {
        // TRACK_NON_RETURNING is a constant. If it is set false, no class is ever selected.
        if (!TRACK_NON_RETURNING) {
            return false;
        }
        boolean result = false;
        Set<ConstValue> constants = classInfo.getImports();
        if (null == constants) {
            result = true;
        } else if (constants.contains(null)) {
            result = true;
        } else {
            for (ConstValue c : constants) {
                // One enum constant is enough, so the loop stops at the first.
                if (c instanceof EnumConstantValue) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null for expressions that are neither owned references nor declaration references.
     */
    public static ClassDescriptor methodOf(Expression e) {
        ClassDescriptor result = null;
        if (e.isFieldAccess()) {
            result = ((FieldAccessExpr) e).getField().getBinding();
        } else if (e instanceof VarNode) {
            result = ((VarNode) e).getVarDecl().getStorage();
        }
        return result;
    }
    
    public PersistentSet<FunctionDescriptor> getReached() {
        return this.reached.getSet();
    }
    
    /**
     * The first run of a function, and each function is expected here only once. Every task's flag
     * is cleared before the task runs. A failing task is logged and the other tasks still run. If
     * any flag is set again during the run, the function is queued.
     */
    void processRoutine(FunctionDescriptor function, FunDecl routine) {
        int timesProcessed = this.visited.count(function);
        // The once-only rule is checked only when assertions are enabled.
        assert timesProcessed == 0 : function.getName() + " in " + routine + " : " + timesProcessed;
        for (int i = 0; i < tasks.length; i++) {
            FunctionAnalysisTask task = tasks[i];
            // Clearing before the run means a flag the task sets on its own function survives and
            // gets the function queued.
            scheduler.clearFlag(function, i);
            // Publishes the running task's index for the duration of the task and removes it even
            // when the task throws.
            this.taskRunner.getPluginIndex().set(i);
            try {
                // isApplicable is consulted only here; processRoutineAgain runs a flagged task
                // without asking.
                if (task.isApplicable(function)) {
                    runTask(task, this.taskRunner, function, routine);
                }
            } catch (Exception e) {
                // Only Exception is caught, so an Error from a task propagates, after the finally
                // removes the index.
                ProjectLogger.fine(20292, e, task);
            } finally {
                this.taskRunner.getPluginIndex().remove();
            }
        }
        this.visited.add(function);
        // For example, if task 1 sets task 0's flag on this function, this check passes, the
        // function is pushed, and build later reruns only task 0.
        if (scheduler.hasAnyFlag(function)) {
            this.worklist.push(function);
        }
    }
    
    /**
     * Reruns only the tasks whose flag is set, clearing each flag first. Unlike processRoutine, it
     * does not check for flags afterwards.
     */
    private void processRoutineAgain(FunctionDescriptor function, FunDecl routine) {
        for (int i = 0; i < tasks.length; i++) {
            FunctionAnalysisTask task = tasks[i];
            // A flag set during this loop for an index already passed stays set and is not handled
            // here.
            if (scheduler.hasFlag(function, i)) {
                // Cleared before running for the same reason as in processRoutine: a task that
                // flags itself again keeps that flag.
                scheduler.clearFlag(function, i);
                this.taskRunner.getPluginIndex().set(i);
                try {
                    runTask(task, this.taskRunner, function, routine);
                } catch (Exception e) {
                    ProjectLogger.fine(20293, e, task);
                } finally {
                    this.taskRunner.getPluginIndex().remove();
                }
            }
        }
        // Reruns add to the count too, so processRoutine would fail its zero-count assertion for
        // this function afterwards.
        this.visited.add(function);
    }

    private void finishTasks() {
        for (int i = 0; i < tasks.length; i++) {
            FunctionAnalysisTask task = tasks[i];
            try {
                // One task's exception is logged and the remaining tasks still finish, in index
                // order.
                task.finish();
            } catch (Exception e) {
                ProjectLogger.fine(20294, e, task);
            }
        }
    }
    
    /**
     * Only ScopeTaskType kinds are run, on the routine's SSA graph, so routine must not be null.
     * Any other kind trips the assertion, or does nothing when assertions are off.
     */
    private static void runTask(FunctionAnalysisTask task, AnalysisSink sink, FunctionDescriptor function, FunDecl routine) {
        TaskType kind = task.getKind();
        if (kind instanceof ScopeTaskType) {
        	((ScopeTaskType) cn.com.solbevel.util.CompareUtils.of(kind)).apply(sink, function, routine.getSsa());
        } else {
            assert false : "Can't yet handle task type: " + kind.getClass().getName();
        }
    }
    
    /**
     * Matches by name, language and arity. A non-variadic function needs exactly paramCount
     * arguments, a variadic one at least paramCount. For example, a variadic function with 2
     * parameters matches calls with 2 or more arguments.
     */
    Collection<FunctionDescriptor> getOrCreateTargets(NamedNode call) {
        Collection<FunctionDescriptor> existing = NameTable.getPrimaryContext().findFuns(call.getReferencedName());
        Language2 language = call.getSymbolScope();
        int argCount = call.getArgumentCount();
        // Sized to the name lookup, the most that can match.
        List<FunctionDescriptor> matched = new ArrayList<FunctionDescriptor>(existing.size());
        for (FunctionDescriptor method : existing) {
            // A function in another language is skipped even when name and arity fit.
            if (method.getLanguage() != language) {
                continue;
            }
            int paramCount = method.getParamTypes().length;
            if ((!method.isVariadic() || argCount >= paramCount) && (method.isVariadic() || argCount == paramCount)) {
                matched.add(method);
            }
        }
        // With no match, a placeholder is created with an unknown return type and one unknown type
        // per argument (3 arguments give 3 UNKNOWN entries). It is added to the name table so
        // later lookups of this name find it.
        if (matched.isEmpty()) {
            TypeRef[] argTypes = new TypeRef[argCount];
            for (int i = 0; i < argCount; i++) {
                argTypes[i] = TypeRef.UNKNOWN;
            }
            // The created function takes the call's raw and referenced names and its language,
            // with no modifiers.
            FunctionDescriptor created = new FunctionDescriptor(call.getRawName(), call.getReferencedName(), ScopedName.of(language), TypeRef.UNKNOWN, null, argTypes, ModifierSet.EMPTY, false, null, null);
            NameTable.getPrimaryContext().addFun(created);
            matched.add(created);
            return matched;
        }
        return matched;
    }
    
    /**
     * The type-set lookup gives FUNCTION_POINTER confidence. Only when it finds nothing, and the
     * language allows it, are all candidates scanned with POTENTIAL confidence.
     */
    private Collection<ResolutionTarget> getIndirectTargets(FunCallExpr call) {
        PointeeAnalysis typeSet = call.getRoot().getDataflowInfoFor(methodsByKey);
        // Records how the targets were found and is passed to every edge built below.
        IssueType level = IssueType.FUNCTION_POINTER;
        Set<FunctionDescriptor> matches = typeSet.resolvePointees(call.getEnclosingNode());
        // An empty pointee set falls back to scanning only when the language allows potential
        // search; otherwise no edges are made.
        if (matches.isEmpty() && !call.getSymbolScope().isPotentialSearchDisabled()) {
            level = IssueType.LOW_CONFIDENCE_FUNCTION_POINTER_CALL;
            int candidateCount = 0;
            CallSiteKey key = new CallSiteKey(call);
            if (!potentialsCache.containsKey(key)) {
                PersistentSet<FunctionDescriptor> potentials = PersistentSet.empty();
                for (FunctionDescriptor candidate : candidates) {
                    if (matchesFunctionPointer(call, candidate)) {
                        potentials = potentials.append(candidate);
                        candidateCount++;
                    }
                }
                potentialsCache.putIfAbsent(key, potentials);
            }
            // candidateCount stays 0 when the cache already had the key, so only a fresh scan can
            // log.
            if (candidateCount > 20) {
                // Logged only for scans that found more than 20 functions, such as 21 candidates
                // at one site.
                ProjectLogger.fine("potentials: " + candidateCount + " at " + call.getLocation());
            }
            // Read back from the cache, so each thread uses the stored list, which may be another
            // thread's scan rather than its own.
            matches = potentialsCache.get(key);
        }
        List<FunctionPointerEdge> candidates1 = new ArrayList<FunctionPointerEdge>();
        for (FunctionDescriptor rt : matches) {
            candidates1.add(new FunctionPointerEdge(call, rt, matches.size(), level, DispatchKind.POINTER));
        }
        // Edges are numbered 0 to n-1 in CandidateOrder order, and each edge also carries the
        // total match count.
        Collections.sort(candidates1, new CandidateOrder());
        int index = 0;
        for (FunctionPointerEdge rt : candidates1) {
            // With three matches the indices are 0, 1 and 2, and each edge was built with a count
            // of 3.
            rt.setFamilyIndex(index++);
        }
        return new ArrayList<ResolutionTarget>(candidates1);
    }

    /**
     * Called from the constructor, so both lists are filled before any call is resolved.
     */
    private void initPlugins() {
        plugins.add(this.defaultPlugin);
        plugins.add(new IdlCallResolver());
        visitors.add(new StateInjectionBuilder());
    }
    
    /**
     * Removing each call while iterating leaves the collected set empty at the end.
     */
    public void resolveCalls(ProgramNode payload) {
        LinkedHashSet<FunctionCall> calls = new LinkedHashSet<FunctionCall>();
        // Calls are gathered first, once each and in visit order, then resolved one by one.
        payload.accept(this.calleeCollector, calls);
        Iterator<FunctionCall> it = calls.iterator();
        while (it.hasNext()) {
            FunctionCall call = it.next();
            it.remove();
            // The returned targets are dropped; the call runs for its effects of recording type
            // arguments and adding edges.
            computeTargets(call);
        }
    }
    
    /**
     * For calls with alternatives, and never for ValueHolderNode, AlternativeCall targets are
     * dropped. Prepending reverses the order: targets A, B, C without alternatives come back as C,
     * B, A.
     */
    public List<ResolutionTarget> resolveTargets(FunctionCall call) {
        // Edges are added during resolution, before filtering, so dropped alternatives still leave
        // their edges.
        List<ResolutionTarget> targets = computeTargets(call);
        if (call instanceof ValueHolderNode) {
            return targets;
        }
        // Calls without alternatives keep the computed order.
        if (call.getAltCalls().isEmpty()) {
            return targets;
        }
        FluentList<ResolutionTarget> updated = FluentArrayList.empty();
        for (ResolutionTarget target : targets) {
            if (!(target instanceof AlternativeCall)) {
                updated = updated.prepend(target);
            }
        }
        return updated;
    }

    /**
     * A non-null result from initialize is returned as it is, with no resolution and no edge
     * updates.
     */
    public List<ResolutionTarget> computeTargets(FunctionCall call) {
        List<ResolutionTarget> cachedTargets = call.initialize();
        if (cachedTargets != null) {
            return cachedTargets;
        }
        // A call answered by initialize returns before the profiler scope opens, so the finally
        // only ever closes this scope.
        Profiler.incrementCounter("CallGraphBuilder.getAllTargetsForCall");
        Profiler.startScope("CallGraphBuilder.getAllTargetsForCall");
        try {
            List<ResolutionTarget> targets = Lists.newArrayList();
            if (call instanceof FunCallExpr) {
                // One target per method, in first-insertion order. An indirect target for a method
                // that is already present replaces the earlier one.
                Map<FunctionDescriptor, ResolutionTarget> map = new LinkedHashMap<FunctionDescriptor, ResolutionTarget>();
                List<FunctionDescriptor> matches = call.resolveOverloads();
                // A null result from resolveOverloads leaves the map empty and lets indirect
                // resolution run.
                if (matches != null) {
                    for (FunctionDescriptor method : matches) {
                        // Direct edges go in first, in overload order, so they hold the earliest
                        // positions in the result.
                        DirectCallEdge ras = new DirectCallEdge(call, method);
                        map.put(method, ras);
                    }
                }
                // Indirect resolution is tried only when no overload matched and the language is
                // not simple.
                if (map.isEmpty() && !call.getSymbolScope().isSimple()) {
                    for (ResolutionTarget candidate : getIndirectTargets((FunCallExpr) call)) {
                        map.put(candidate.getMethod(), candidate);
                    }
                }
                for (final ResolutionTarget cand : map.values()) {
                    targets.add(cand);
                }
                // Only in this branch does recording type arguments depend on ConstantPropagation
                // being active.
                if (ConstantPropagation.isActive()) {
                    call.setTypeArguments(targets);
                    // A call with no name or overloads and exactly one target gets that target
                    // recorded as its resolved overload.
                    if (!call.hasNameOrOverloads() && targets.size() == 1 && !call.getSymbolScope().isSimple()) {
                        FunctionDescriptor resolved = targets.get(0).getMethod();
                        call.setResolvedOverload(resolved);
                    }
                }
            } else if (call instanceof NamedNode) {
                Collection<FunctionDescriptor> found = getOrCreateTargets((NamedNode) call);
                for (FunctionDescriptor method2 : found) {
                    // Each late-bound site carries the number of functions found, 2 when two
                    // overloads match, and found is never empty because getOrCreateTargets creates
                    // a function when nothing matches.
                    LateBoundCallSite rt = new LateBoundCallSite((NamedNode) call, method2, found.size());
                    targets.add(rt);
                }
                call.setTypeArguments(targets);
            } else {
                List<FunctionDescriptor> matches2 = call.resolveOverloads();
                // No overloads means an early empty result, with no visitors, plugins, type
                // arguments or edges.
                if (matches2.isEmpty()) {
                    return FluentArrayList.empty();
                }
                // Visitors run on the call first, then plugins run on every target in the
                // worklist. postProcess and getGenericSsi run on the root beforehand.
                NodeWorklist wl = new NodeWorklist();
                for (FunctionDescriptor match : matches2) {
                    wl.addNode(new DirectCallEdge(call, match));
                }
                // This local is the call's root routine and shadows the field of the same name.
                FunDecl context = call.getRoot();
                if (context != null) {
                    context.postProcess();
                    context.getGenericSsi();
                }
                wl.propagate(call, visitors, context);
                for (ResolutionTarget target : wl) {
                    wl.propagate(target, plugins, context);
                }
                for (ResolutionTarget target : wl.getNodes()) {
                    targets.add(target);
                }
                call.setTypeArguments(targets);
            }

            boolean changed = false;
            // Each target adds its link as an edge. Where the target's owner has a forced global,
            // the call root's function is removed from it.
            for (ResolutionTarget ras : targets) {
                changed |= ras.getMethod().addEdge(ras.getLink());
                final TypeMeta owner = ras.getMethod().getOwner();
                if (owner != null) {
                    // A target whose owner has no forced global only gets its edge added.
                    final SingletonDescriptor forcedGlobal = owner.getForcedGlobal();
                    if (forcedGlobal == null) {
                        continue;
                    }
                    changed |= forcedGlobal.removeFunction(ras.getContext().getRoot().resolveFunMeta());
                }
            }
            return targets;
        } finally {
            Profiler.endScope();
        }
    }
    
    /**
     * A call with fewer arguments than parameters never matches, and extra arguments match only a
     * variadic function. The called expression must then be a function pointer whose return type
     * and every parameter type equal the function's, and whose parameter count equals the
     * function's.
     */
    private static boolean matchesFunctionPointer(FunctionCall e, FunctionDescriptor m) {
        List<Expression> args = e.getArguments();
        if (args.size() < m.getParamTypes().length) {
            return false;
        }
        if (args.size() > m.getParamTypes().length && !m.isVariadic()) {
            return false;
        }
        // The type checked is that of the call's enclosing node; a null type never matches.
        TypeRef type = e.getEnclosingNode().getResolvedType();
        if (type == null) {
            return false;
        } else if (!type.isFuncPtr()) {
            // Only calls in a trace scope log the mismatch.
            if (e.getContext().getScope().isTrace()) {
                ProjectLogger.fine("Function call on non-funptr type at " + e.getLocation());
            }
            return false;
        } else if (!type.getFunctionReturn().equals(m.getMethodType())) {
            return false;
        } else if (type.getFunctionArgs().length != m.getParamTypes().length) {
            // Counts must match exactly, so a variadic function takes part only through extra call
            // arguments, with a pointer type of the same fixed arity.
            return false;
        } else {
            for (int i = 0; i < m.getParamTypes().length; i++) {
                if (!type.getFunctionArgs()[i].equals(m.getParamTypes()[i])) {
                    // The first differing parameter type ends the check.
                    return false;
                }
            }
            ProjectLogger.fine("Matched function pointer call: " + e + " to: " + m);
            return true;
        }
    }
}
