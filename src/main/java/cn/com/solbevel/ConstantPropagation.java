/*
 * Runs an interprocedural constant-value and receiver-type propagation over the scanned program,
 * keeping a map per function from each parameter slot and the return slot to a set of lattice
 * values. run builds the single instance and calls its phases in a fixed order: initialize marks
 * entry points in every compilation unit, initialPhase processes each pending function once, then
 * two work-queue passes run until maps stop changing, the second forcing unknowns to the
 * unresolved marker. registerRoots and finish then clear and prune the data, and analyzer phases
 * run. The static flags initialized and completed decide how the public lookups answer; readState
 * and writeState persist only whether an instance existed.
 */
package cn.com.solbevel;

import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

/**
 * Shared static state (instance, the two lattices, locks, callCache and the flags) outlives the
 * instance, and onPhase lets the engine reset the flags when it reports ANALYSIS_SCANNED.
 */
public class ConstantPropagation implements RuleSetListener {

  /**
   * Returns the live per-function counter map, which reset empties at the end of run.
   */
  public ConcurrentMap<FunctionDescriptor, Integer> getProcessCounts() {
    return processCounts;
  }

  /**
   * Set by run, replaced by readState; getInstance exposes it only once initialized is true.
   */
  private static ConstantPropagation instance = null;

  /**
   * Set by initialPhase, by the finally block of run and by readState; onPhase clears it.
   */
  private static boolean initialized = false;

  /**
   * Switched on by unresolvedPhase; from then on lookupExpr, lookupValues, normalize, lookupCall
   * and lookupField give unresolvedConstants where they would give noConstants. Methods taking a
   * parameter of the same name receive exceedsCount from processFunction, not this field.
   */
  boolean finalPhase = false;

  /**
   * Once true, lookups treat a missing or noConstants slot as unresolved, and clampUnresolved and
   * filterSet turn both marker sets into null.
   */
  private static boolean completed = false;

  /**
   * Lattice for constant values; getCallValues and getFieldValues read it as ConstValue sets.
   */
  static final ValueLattice valueFlow = new ValueLattice();

  /**
   * Lattice for receiver types; getCallReturns and getFieldReturns read it as ReceiverType sets.
   */
  static final TypeLattice returnFlow = new TypeLattice();

  /**
   * processFunction calls allowed per function before exceedsCount makes both lattices push
   * unresolved values; this cap bounds the work-queue passes.
   */
  private static final int maxProcessCount = 100;

  /**
   * Higher cap used when the function's owner type has the ENUM modifier.
   */
  private static final int maxEnumProcessCount = 512;

  /**
   * Largest value set a slot may hold before it collapses to unresolvedConstants; also the cap for
   * all return slots.
   */
  private static final int maxConstantValues = ScanConfig.getMaxConstantLimit();

  /**
   * Parameter set-size cap for methods owned by enum types.
   */
  private static final int maxEnumConstantValues = ScanConfig.getMaxEnumConstantLimit();

  private static final boolean enabled = true;

  /**
   * Incremented with merge, so concurrent workers counting the same function never lose an update.
   */
  private final ConcurrentMap<FunctionDescriptor, Integer> processCounts = new ConcurrentHashMap<>();


  /**
   * Marker set {top}, meaning no constants known yet. Markers are compared by reference
   * everywhere, so code must hand back this very object (normalize maps a lone top to it) rather
   * than an equal copy.
   */
  static final Set<LatticeValue> noConstants = Collections.unmodifiableSet(
     new HashSet<LatticeValue>(Collections.singletonList(LatticeValue.top)));

  /**
   * Marker set {bottom}, meaning unresolved. A slot holding it is skipped by propagateCallees and
   * makes processReturnSites return early, so it is never replaced here.
   */
  static final Set<LatticeValue> unresolvedConstants =
     Collections.unmodifiableSet(new HashSet<LatticeValue>(Collections.singletonList(LatticeValue.bottom)));

  /**
   * Nulled by onPhase when scanning ends.
   */
  private AnalysisEngine analysisContext;

  /**
   * Functions processed in every phase; reset sets it to null after run.
   */
  private PersistentSet<FunctionDescriptor> pendingFunctions;

  /**
   * Guava map whose values are held softly, so entries may be dropped under memory pressure.
   */
  private static <K, V> ConcurrentMap<K, V> createSoftCache() {
    return CacheBuilder.newBuilder().softValues().<K, V>build().asMap();
  }

  /**
   * Prints the call cache and both lattices only when the debug log is enabled.
   */
  private void dumpState() {
    if (tracing) {
      logger.printState(callCache);
      logger.printAttributes(valueFlow, analysisContext);
      logger.printAttributes(returnFlow, analysisContext);
    }
  }

  /**
   * Does nothing beyond its finally block unless no instance exists yet, so a second call, or one
   * after readState created an instance, skips the analysis.
   */
  public static void run(CallGraph analyzer) {
    try {
      try (ScopedTimer ignored = Profiler.startScope("ConstantPropagator")) {
        if (enabled && instance == null) {
          // The field is assigned before initialize runs because initialize returns it and finish
          // notifies listeners with it.
          final ConstantPropagation propagator = instance = new ConstantPropagation();
          propagator.initialize();
          propagator.initialPhase();
          propagator.propagateParamsPhase();
          propagator.unresolvedPhase();
          propagator.registerRoots();
          propagator.finish();
          analyzer.runPhases(AnalysisEngine.getInstance().getCompilationUnits());
        }
      }
    } catch (final Exception e) {
      // Any failure in a phase is logged at fine level and the remaining phases are skipped.
      ProjectLogger.fine("Constant Propagation: failed due to exception", e);
    } finally {
      // Runs even on failure, so afterwards the flags report a completed analysis and the lookups
      // answer in completed mode with whatever the maps hold.
      clearCaches();
      if (instance != null) {
        instance.reset();
      }
      initialized = true;
      completed = true;
    }
  }

  /**
   * Because enabled is always true, this is true exactly when completed is.
   */
  public static boolean isActive() {
    return completed || !enabled;
  }

  /**
   * Failure handler for the thread pools; the failed item p is not logged.
   */
  private static <P> void logFailure(Throwable e, P p) {
    ProjectLogger.severe(1, e, new Object[0]);
  }

  /**
   * Visits every compilation unit in parallel with one shared EntryPointMarker and logs progress
   * about every quarter, e.g. 200 units gives logEvery 50.
   */
  private ConstantPropagation initialize() {
    TimeRecorder.start(TimedPhase.THIRTEENTH);
    final FluentList<CompilationUnit> units = AnalysisEngine.getInstance().getCompilationUnits();
    ScanProgress.beginCountedPhase(ScanPhase.THIRTEENTH, units.size());
    final int totalUnits = units.size();
    final int logEvery = totalUnits / 4;
    final AtomicInteger count = new AtomicInteger();
    final AtomicInteger tillNext = new AtomicInteger(logEvery);
    final EntryPointMarker marker = new EntryPointMarker();
    ProjectLogger.info(
       "Constant Propagation: starting initialization of " + totalUnits + " compilation units");
    ThreadPools.executeAllPooled("ConstantPropagation.Visits", "ConstantPropagation", units, unit -> {
      unit.accept(marker, null);
      ScanProgress.step();
      ThreadPools.logCounted("Constant Propagation: initialized ", count, " compilation units", tillNext,
         logEvery);
    }, ConstantPropagation::logFailure);
    ScanProgress.endPhase();
    TimeRecorder.stop();
    return instance;
  }

  /**
   * Prunes marker-only slots from both lattices, notifies phase listeners with the instance, then
   * sets completed.
   */
  private void finish() {
    pruneUnresolved(valueFlow.getCache());
    pruneUnresolved(returnFlow.getCache());
    analysisContext.getPhaseNotifier().notifyPhase(instance);
    completed = true;
    ProjectLogger.info("Constant Propagation: completed");
  }

  /**
   * Removes each slot whose set is exactly a marker, then the whole function entry if nothing is
   * left. After completion a missing slot is read as unresolved and clamped to null, the same
   * answer the removed marker gave.
   */
  private void pruneUnresolved(
     ModelKey<FunctionDescriptor, ConcurrentMap<ReceiverKind, Set<LatticeValue>>> cache) {
    for (final Map.Entry<FunctionDescriptor,
       ConcurrentMap<ReceiverKind, Set<LatticeValue>>> entry : analysisContext.getPhaseProgress()
       .getModel(cache).entrySet()) {
      final FunctionDescriptor key = entry.getKey();
      final ConcurrentMap<ReceiverKind, Set<LatticeValue>> map = entry.getValue();
      for (final Iterator<Map.Entry<ReceiverKind, Set<LatticeValue>>> it =
         map.entrySet().iterator(); it.hasNext(); ) {
        final Map.Entry<ReceiverKind, Set<LatticeValue>> e = it.next();
        if (unresolvedConstants == e.getValue() || noConstants == e.getValue()) {
          it.remove();
        }
      }
      if (map.isEmpty()) {
        analysisContext.getPhaseProgress().removeMapping(cache, key);
      }
    }
  }

  /**
   * Keyed by handles to call nodes; in this class it is only printed by dumpState and cleared.
   */
  private static final ConcurrentMap<ValueHandle<FunctionCall>, List<FunctionDescriptor>> callCache =
     createSoftCache();

  /**
   * Drops the per-function monitors too, so they do not outlive run.
   */
  private static void clearCaches() {
    callCache.clear();
    locks.clear();
  }

  private void reset() {
    pendingFunctions = null;
    processCounts.clear();
  }

  /**
   * Returns null until initialized is set, even while run has created the instance.
   */
  public static ConstantPropagation getInstance() {
    return instance != null && initialized ? instance : null;
  }

  /**
   * Seeds pendingFunctions from the engine's issue set; the trace flags are read once here.
   */
  private ConstantPropagation() {
    analysisContext = AnalysisEngine.getInstance();
    pendingFunctions = new PersistentSet<>(analysisContext.getIssueSet());
    logger = new DebugLog();
    tracing = logger.isEnabled();
    detailedTracing = logger.isTracing();
  }

  /**
   * Used by readState: the instance starts with an empty pending set and only answers queries.
   */
  private ConstantPropagation(AnalysisEngine services) {
    analysisContext = services;
    pendingFunctions = PersistentSet.create();
    logger = new DebugLog();
    tracing = logger.isEnabled();
    detailedTracing = logger.isTracing();
  }

  /**
   * Processes each pending function once in parallel, then sets initialized so getInstance returns
   * the instance during the later passes.
   */
  private void initialPhase() {
    TimeRecorder.start(TimedPhase.FOURTEENTH);
    ScanProgress.beginCountedPhase(ScanPhase.FOURTEENTH, pendingFunctions.size());
    ProjectLogger.info(
       "Constant Propagation: initial constants for " + pendingFunctions.size() + " functions");
    if (tracing) {
      logger.printLine("\n--- Starting phase: Initial ---");
    }
    ThreadPools.executeAllPooled("ConstantPropagation.Initial", "ConstantPropagation.Initial", pendingFunctions,
       this::processFunction, ConstantPropagation::logFailure);
    dumpState();
    initialized = true;
    ScanProgress.endPhase();
    TimeRecorder.stop();
  }

  /**
   * The worklist is seeded with all pending functions; processFunction returns the functions whose
   * slots changed, which the work queue receives. The processing and set-size caps bound how many
   * times this can happen.
   */
  private void propagateParamsPhase() {
    TimeRecorder.start(TimedPhase.FIFTEENTH);
    ScanProgress.beginCountedPhase(ScanPhase.FIFTEENTH, pendingFunctions.size());
    ProjectLogger.info("Constant Propagation: propagating constant parameters for "
       + pendingFunctions.size() + " functions");
    if (tracing) {
      logger.printLine("\n--- Starting phase: Propagate ---");
    }
    ThreadPools.runWorkQueue("ConstantProp.Propagate", ThreadPools.poolSize("ConstantPropagation.Propagate"),
       new MethodWorklist(pendingFunctions), this::processFunction, ConstantPropagation::logFailure);
    dumpState();
    ScanProgress.endPhase();
    TimeRecorder.stop();
  }

  /**
   * finalPhase is set before the queue starts so that slots still holding noConstants or a top
   * value turn into unresolvedConstants during this pass.
   */
  private void unresolvedPhase() {
    TimeRecorder.start(TimedPhase.SIXTEENTH);
    ScanProgress.beginPhase(ScanPhase.SIXTEENTH);
    ProjectLogger.info("Constant Propagation: propagating unresolved constants for "
       + pendingFunctions.size() + " functions");
    if (tracing) {
      logger.printLine("\n--- Starting phase: Unresolved ---");
    }
    finalPhase = true;
    ThreadPools.runWorkQueue("ConstantProp.Final", ThreadPools.poolSize("ConstantPropagation.Unresolved"),
       new MethodWorklist(pendingFunctions), this::processFunction, ConstantPropagation::logFailure);
    ScanProgress.endPhase();
    TimeRecorder.stop();
    dumpState();
  }

  /**
   * For each pending function whose declaration ref resolves, calls clear on both lattices for
   * that declaration node; it must run before reset nulls pendingFunctions.
   */
  private void registerRoots() {
    for (final FunctionDescriptor functionSymbol : pendingFunctions) {
      final Ref ref = functionSymbol.getDeclarationRef();
      final FunDecl node = ref != null ? (FunDecl) ref.resolve() : null;
      if (node != null) {
        valueFlow.clear(node);
        returnFlow.clear(node);
      }
    }
  }

  final DebugLog logger;

  private final boolean tracing;

  final boolean detailedTracing;

  /**
   * Creates the per-function slot map on first use under the lattice's cache key. Lookups call it
   * too, so querying a function that was never analysed inserts an empty map.
   */
  @NotNull
  public static ConcurrentMap<ReceiverKind, Set<LatticeValue>> getOrCreateMap(AnalysisEngine services,
     FunctionDescriptor function, LatticeMapper lattice) {
    return services.getPhaseProgress().getOrCompute(lattice.getCache(), function, ConcurrentHashMap::new);
  }

  /**
   * One monitor per function key, emptied by clearCaches.
   */
  private static final ConcurrentHashMap<Object, Object> locks = new ConcurrentHashMap<>();

  // One monitor per function; a null function shares the class-wide monitor.
  private static Object lockFor(FunctionDescriptor function) {
    final Object key = function == null ? ConstantPropagation.class : function;
    return ThreadPools.getOrPutIfAbsent(locks, key, new Object());
  }

  /**
   * Finds the function declaration enclosing a node, or null when the node or its root is missing.
   */
  private static FunctionDescriptor functionOf(ProgramNode astNode) {
    final FunDecl node = astNode == null ? null : astNode.getRoot();
    return node == null ? null : node.resolveFunMeta();
  }

  @NotNull
  @Marker2
  private Set<FunctionDescriptor> processFunction(FunctionDescriptor functionSymbol) {
    if (!functionSymbol.hasSecondaryMeta()) {
      return Collections.emptySet();
    }
    final TypeMeta meta = functionSymbol.getOwner();
    final int maxLimit =
       meta != null && meta.hasModifiers(Modifier.ENUM) ? maxEnumProcessCount : maxProcessCount;
    final int processCount = processCounts.merge(functionSymbol, 1, Integer::sum);
    final boolean exceedsCount = processCount > maxLimit;
    if (exceedsCount) {
      ProjectLogger
         .info("Constant Propagation: function ${0} processed maximum times, "
            + "setting to unresolvable (may cause non-determinism)", new Object[]{functionSymbol});
    }
    final Set<FunctionDescriptor> results = new HashSet<>();
    results.addAll(analyzeFunction(functionSymbol, valueFlow, exceedsCount));
    results.addAll(analyzeFunction(functionSymbol, returnFlow, exceedsCount));
    ScanProgress.step();
    return results;
  }

  @NotNull
  @Marker2
  private Set<FunctionDescriptor> analyzeFunction(FunctionDescriptor functionSymbol, LatticeMapper lattice,
     boolean exceedsCount) {
    if (tracing) {
      logger.printLine(lattice.name + " :: Processing function " + functionSymbol);
    }
    final FunDecl node = functionSymbol.getDeclaration();
    if (node == null) {
      return Collections.emptySet();
    }
    final ValueMapping mapping = lattice.mappingFor(node);
    final Set<FunctionDescriptor> result = new HashSet<>();
    result.addAll(propagateCallees(functionSymbol, node, lattice, mapping, exceedsCount));
    result.addAll(processReturnSites(functionSymbol, node, lattice, mapping, exceedsCount));
    return result;
  }

  /**
   * Returns the statement after expr in its parent, or null when expr is the last child; the
   * sibling is cast to Statement.
   */
  private static Statement nextSibling(Statement expr) {
    final ProgramNode parent = expr.getParent();
    final int i = parent.indexOfChild(expr);
    return i + 1 == parent.getChildCount() ? null : (Statement) parent.getChild(i + 1);
  }

  /**
   * Finds the field info of the call's receiver. It returns null unless the resolved function
   * exists, the receiver is an ResolvedType, and that ResolvedType's type is either unresolved or an enum.
   */
  private static FieldMeta getCallSiteValue(FunctionCall call) {
    FieldMeta type = null;
    final FunctionDescriptor meta = call.resolveFunction();
    if (meta == null) {
      return type;
    }
    NodePair receiverRef = SpringMvcAnalyzer.getReceiverRef(call);
    if (receiverRef == null) {
      return type;
    }
    ProgramNode receiver = receiverRef.getNode();
    if (!(receiver instanceof ResolvedType)) {
      return type;
    }
    ResolvedType arg = (ResolvedType) receiver;
    TypeRef resolvedType = arg.getResolvedType();
    // When the receiver has no resolved type, the unresolved or enum check is skipped and the
    // search continues.
    if (resolvedType != null) {
      TypeMeta typeMeta = resolvedType.getTypeMeta();
      if (typeMeta == null) {
        return type;
      }
      if (!typeMeta.hasModifiers(Modifier.ENUM)) {
        return type;
      }
    }
    // For a constructor call whose receiver is a local variable, a following statement that
    // assigns that variable to a field makes the field access the receiver, so v = new E(...)
    // followed by f = v yields the info of field f.
    if (!(arg instanceof FieldAccessExpr) && meta.isConstructor()) {
      ProgramNode fallbackNode = receiverRef.getNodeOrFallback();
      if (fallbackNode instanceof VarNode) {
        VariableDeclaration varDecl = ((VarNode) fallbackNode).getVarDecl();
        if (varDecl != null) {
          Statement stat = call.getEnclosingStatement();
          if (stat != null) {
            Statement next = nextSibling(stat);
            if (next instanceof Assignment) {
              Assignment assignment = (Assignment) next;
              ResolvedType value = assignment.getValue();
              if (value instanceof VarNode && varDecl
                 .equals(((VarNode) value).getVarDecl())) {
                arg = assignment.getTarget();
              }
            }
          }
        }
      }
    }
    if (arg instanceof FieldAccessExpr) {
      FieldAccessExpr selector = (FieldAccessExpr) arg;
      type = selector.getField();
    }
    return type;
  }

  /**
   * Collects every call site in root and, for each resolved target, meets the argument values into
   * the target's parameter slots. The finalPhase parameter here carries exceedsCount, forcing
   * unresolved arguments. Returns targets whose slots changed.
   */
  private Collection<FunctionDescriptor> propagateCallees(FunctionDescriptor functionSymbol,
     FunDecl root, LatticeMapper lattice, ValueMapping mapping, boolean finalPhase) {
    final List<FunctionDescriptor> results = new ArrayList<>();
    if (root == null) {
      return results;
    }
    final Set<FunctionCall> callSites = new HashSet<>();
    root.accept(new ReferenceCollector(), callSites);
    for (final FunctionCall callSite : callSites) {
      FieldMeta type = null;
      // Only the value lattice uses enum field info; it is written onto the ConstValue objects in
      // the jump set itself.
      if (lattice instanceof ValueLattice) {
        type = getCallSiteValue(callSite);
      }
      if (tracing) {
        logger.printLine(
           lattice.name + " :: Processing funcall " + callSite + " in " + functionSymbol);
      }
      final Collection<ResolutionTarget> targets = analysisContext.getWorkQueue()
         .computeTargets(callSite);
      for (final ResolutionTarget target : targets) {
        final FunctionDescriptor m = target.getMethod();
        // Targets without a declaration still get a return value from their declared type through
        // processReturnSites with no root.
        if (m != null && !m.hasDeclaration()) {
          results.addAll(processReturnSites(m, null, lattice, mapping, finalPhase));
        }
        // Only pending functions with known parameter names have tracked slots.
        if (m == null || !pendingFunctions.contains(m) || m.getParamNames() == null) {
          continue;
        }
        final TypeMeta meta = m.getOwner();
        final int maxSize =
           meta != null && meta.hasModifiers(Modifier.ENUM) ? maxEnumConstantValues
              : maxConstantValues;
        final ConcurrentMap<ReceiverKind, Set<LatticeValue>> map = getOrCreateMap(analysisContext,
           m, lattice);
        boolean changed = false;
        // hidden parameters and a trailing variadic parameter are not tracked
        final int paramCount =
           m.getParamNames().size() - m.countHiddenParams() - (m.isVariadic() ? 1 : 0);
        for (int i = 0; i < paramCount; ++i) {
          final ReceiverKind argIndex = ReceiverKind.ofIndex(i);
          if (detailedTracing) {
            logger.printLine(lattice.name + " :: Param " + argIndex + " from funcall " + callSite
               + " in " + functionSymbol + " : processing");
          }
          // Every write to a function's slots in this class happens under that function's monitor,
          // which is what the race asserts below rely on.
          synchronized (lockFor(m)) {
            final Set<LatticeValue> prevValue = map.get(argIndex);
            if (detailedTracing) {
              logger.printLine(lattice.name + " :: Param " + argIndex + " from funcall " + callSite
                 + " in " + functionSymbol + " : prevValue = " + prevValue);
            }
            // Skips only this parameter; an unresolved slot stays unresolved.
            if (unresolvedConstants == prevValue) {
              continue;
            }
            Set<LatticeValue> jump;
            if (finalPhase) {
              jump = unresolvedConstants;
            } else {
              final Expression paramSite = findParamSite(callSite, argIndex);
              jump = lookupExpr(paramSite, mapping);
              if (type != null && jump != null) {
                for (final LatticeValue value : jump) {
                  if (value instanceof ConstantValue) {
                    final Object inner = ((ConstantValue) value).value;
                    if (inner instanceof ConstValue) {
                      ((ConstValue) inner).setType(type);
                    }
                  }
                }
              }
            }

            Set<LatticeValue> meet = LatticeValue.meet(prevValue, jump);
            // A set larger than the cap collapses to unresolved, e.g. one value over
            // maxConstantValues for a non-enum callee.
            if (meet.size() > maxSize) {
              ProjectLogger.finest(
                 "Constant Propagation: param " + argIndex + " of " + callSite
                    + " reached maximum # constant values, setting to unresolved");
              meet = unresolvedConstants;
            }
            if (detailedTracing) {
              logger.printLine(lattice.name + " :: Param " + argIndex + " of funcall " + callSite
                 + " in " + functionSymbol + " : jump = " + jump);
            }
            if (detailedTracing) {
              logger.printLine(lattice.name + " :: Param " + argIndex + " of funcall " + callSite
                 + " in " + functionSymbol + " : meet = " + meet);
            }
            // The first write inserts and later ones replace only if the slot still holds
            // prevValue.
            if (prevValue == null) {
              final Set<LatticeValue> raced = map.putIfAbsent(argIndex, meet);
              assert raced == null
                 : "race condition: previous value somehow updated concurrently to the meet";
            } else {
              final boolean updated = map.replace(argIndex, prevValue, meet);
              assert updated
                 : "race condition: previous value somehow updated concurrently to the meet";
            }
            // Compares contents, so a new set with the same elements does not requeue the callee.
            changed |= !CompareUtils.sameElements(meet, prevValue);
          }
        }
        if (changed) {
          results.add(m);
          // Skips only the trace line; the callee was already queued.
          if (!detailedTracing) {
            continue;
          }
          logger.printLine(lattice.name + " :: Requeueing for param : " + m);
        }
      }
    }
    return results;
  }

  /**
   * A null type is not trackable, an unresolved type is, and the root object types of Java and
   * .NET are not.
   */
  private boolean isTrackableType(TypeRef type) {
    if (type == null) {
      return false;
    }
    final TypeMeta meta = type.getTypeMeta();
    if (meta == null) {
      return true;
    } else {
      // the root object type of Java and .NET is not tracked
      if (meta.getLanguage().isJava() && "java.lang.Object".equals(meta.getDisplayName())
         || meta.getLanguage().isDotNet() && "System.Object".equals(meta.getDisplayName())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reached only for the type lattice, for functions without a declaration: the declared return
   * type becomes one ReceiverType, while untrackable types give a marker chosen by the finalPhase
   * field. The prev marker is chosen by the parameter, i.e. exceedsCount.
   */
  private Set<LatticeValue> returnJump(FunctionDescriptor functionSymbol, LatticeMapper lattice,
     boolean finalPhase) {
    final Set<LatticeValue> prev = finalPhase ? unresolvedConstants : noConstants;
    Set<LatticeValue> jump = null;
    if (lattice instanceof TypeLattice) {
      final TypeRef returnType = functionSymbol.getReturnType();
      if (!isTrackableType(returnType)) {
        jump = this.finalPhase ? unresolvedConstants : noConstants;
      } else {
        final Set<ReceiverType> values = new HashSet<>();
        values.add(new ReceiverType(returnType, false));
        jump = ((TypeLattice) lattice).toLattice(values);
      }
    }
    if (this.finalPhase && noConstants == jump) {
      jump = unresolvedConstants;
    }
    if (detailedTracing) {
      logger.printLine(
         lattice.name + " :: Return of function " + functionSymbol + " : jump " + jump);
    }
    return LatticeValue.meet(prev, jump);
  }

  /**
   * Merges a function's return values into its RETURN slot and, when the slot changes, returns its
   * out-neighbours, which the trace lines call callers, for requeueing. Void functions and
   * already-unresolved returns are skipped.
   */
  private Collection<FunctionDescriptor> processReturnSites(FunctionDescriptor functionSymbol,
     FunDecl root, LatticeMapper lattice, ValueMapping mapping, boolean finalPhase) {
    if (tracing) {
      logger.printLine(
         lattice.name + " :: Processing function " + functionSymbol + " return sites");
    }
    final ConcurrentMap<ReceiverKind, Set<LatticeValue>> map = getOrCreateMap(analysisContext,
       functionSymbol, lattice);
    if (functionSymbol.getMethodType() == TypeRef.VOID
       || unresolvedConstants == map.get(ReceiverKind.RETURN)) {
      return Collections.emptyList();
    }
    // Without a body only the type lattice can derive a return from the declared type.
    if (root == null && !(lattice instanceof TypeLattice)) {
      return Collections.emptyList();
    }
    Set<LatticeValue> jump = null;
    if (root != null) {
      // ParamFlowVisitor walks the body and yields the met value of its return sites.
      jump = root.accept(new ParamFlowVisitor(this, finalPhase, mapping, lattice, functionSymbol), null);
    } else {
      jump = returnJump(functionSymbol, lattice, finalPhase);
    }
    boolean changed;
    Set<LatticeValue> meet = null;
    synchronized (lockFor(functionSymbol)) {
      final Set<LatticeValue> prevValue = map.get(ReceiverKind.RETURN);
      meet = LatticeValue.meet(jump, prevValue);
      // Return slots always use maxConstantValues, even for enum methods.
      if (meet.size() > maxConstantValues) {
        ProjectLogger.finest(
           "Constant Propagation: return of " + functionSymbol
              + " reached maximum # constant values, setting to unresolved");
        meet = unresolvedConstants;
      }
      // In the last pass a return still without constants becomes unresolved.
      if (this.finalPhase && noConstants == meet) {
        meet = unresolvedConstants;
      }
      if (detailedTracing) {
        logger.printLine(
           lattice.name + " :: Return of function " + functionSymbol + " : prev = " + prevValue);
      }
      if (detailedTracing) {
        logger.printLine(
           lattice.name + " :: Return of function " + functionSymbol + " : jump = " + jump);
      }
      if (detailedTracing) {
        logger.printLine(
           lattice.name + " :: Return of function " + functionSymbol + " : meet = " + meet);
      }
      if (prevValue == null) {
        final Set<LatticeValue> raced = map.putIfAbsent(ReceiverKind.RETURN, meet);
        assert raced == null
           : "race condition: previous return value somehow updated concurrently to the meet";
      } else {
        final boolean updated = map.replace(ReceiverKind.RETURN, prevValue, meet);
        assert updated
           : "race condition: previous return value somehow updated concurrently to the meet";
      }
      changed = !CompareUtils.sameElements(meet, prevValue);
    }
    if (changed) {
      if (detailedTracing) {
        for (final FunctionDescriptor caller : functionSymbol.getOutNeighbors()) {
          logger.printLine(lattice.name + " :: Requeueing : " + caller + " for return from "
             + functionSymbol);
        }
      }
      return functionSymbol.getOutNeighbors();
    }
    return Collections.emptyList();
  }

  @Nullable
  public Set<ConstValue> getCallValues(FunctionCall site) {
    final Set<ConstValue> values = lookupCall(site, valueFlow);
    if (values != null) {
      FieldMeta type = getCallSiteValue(site);
      if (type != null) {
        Set<ConstValue> newValues = new LinkedHashSet<>(values.size());
        for (ConstValue value : values) {
          if (value != null) {
            Language symbol = value.getType();
            if (symbol == null && type == null) {
              newValues.add(value);
            } else if (symbol == null) {
              if (value instanceof EnumConstantValue) {
                EnumConstantValue enumConstantValue = ((EnumConstantValue) value).copy();
                enumConstantValue.setResolvedSymbol(type);
                newValues.add(enumConstantValue);
              } else {
                newValues.add(value);
              }
            } else if (type == null) {
              newValues.add(value);
            } else if (type.equals(symbol)) {
              newValues.add(value);
            }
          } else {
            newValues.add(value);
          }
        }
        return newValues;
      }
    }
    return values;
  }

  @Nullable
  public Set<ReceiverType> getCallReturns(FunctionCall site) {
    return lookupCall(site, returnFlow);
  }

  @Nullable
  private <T extends Object> Set<T> lookupCall(FunctionCall site, LatticeMapper<T> lattice) {
    if (!enabled || site == null) {
      return null;
    }
    final Collection<ResolutionTarget> targets = analysisContext.getWorkQueue().computeTargets(site);
    Set<LatticeValue> currentValue = noConstants;
    for (final ResolutionTarget target : targets) {
      final FunctionDescriptor method = target.getMethod();
      final ConcurrentMap<ReceiverKind, Set<LatticeValue>> map =
         getOrCreateMap(analysisContext, method, lattice);
      Set<LatticeValue> value = map.get(ReceiverKind.RETURN);
      if (value == null || noConstants == value) {
        final ModifierSet handler = method.getHandler();
        if (handler != null && handler.hasAll(Modifier.INFERRED)) {
          continue;
        }
        value = completed || finalPhase ? unresolvedConstants : noConstants;
      }
      currentValue = LatticeValue.meet(currentValue, value);
      if (unresolvedConstants == currentValue) {
        break;
      }
    }
    if (detailedTracing) {
      logger.printLine(lattice.name + " :: Lookup return of: " + site + " returned: " + currentValue);
    }
    currentValue = clampUnresolved(currentValue);
    return lattice.toElements(currentValue);
  }

  public Set<ConstValue> getFieldValues(VariableDeclaration expr) {
    return lookupField(expr, valueFlow);
  }

  public Set<ReceiverType> getFieldReturns(VariableDeclaration expr) {
    return lookupField(expr, returnFlow);
  }

  /**
   * Reads the slot for a variable from its enclosing function's map; variables that cannot be
   * mapped to an indexed slot answer as unresolved, which becomes null after completion.
   */
  private <T extends Object> Set<T> lookupField(VariableDeclaration expr, LatticeMapper<T> lattice) {
    if (!enabled || expr == null) {
      return null;
    }
    final ReceiverKind field;
    try {
      field = ReceiverKind.ofVariable(expr);
    } catch (final IllegalStateException e) {
      return lattice.toElements(clampUnresolved(unresolvedConstants));
    }
    if (!(field instanceof IndexedReceiver)) {
      return lattice.toElements(clampUnresolved(unresolvedConstants));
    }
    final FunctionDescriptor owner = functionOf(expr);
    final ConcurrentMap<ReceiverKind, Set<LatticeValue>> map = getOrCreateMap(analysisContext, owner,
       lattice);
    Set<LatticeValue> value = map.get(field);
    if (value == null || noConstants == value) {
      value = completed || finalPhase ? unresolvedConstants : noConstants;
    }
    if (detailedTracing) {
      logger.printLine(lattice.name + " :: Lookup on: " + expr + " returned: " + value);
    }
    value = clampUnresolved(value);
    return lattice.toElements(value);
  }

  /**
   * After completion both markers become null, so callers see no information as null; before
   * completion markers pass through.
   */
  private Set<LatticeValue> clampUnresolved(Set<LatticeValue> value) {
    if (value == null) {
      return null;
    }
    if (completed && (unresolvedConstants == value || noConstants == value)) {
      return null;
    }
    return value;
  }

  /**
   * A missing expression, a missing, empty or null-holding set, or noConstants all become the
   * marker for the current phase.
   */
  Set<LatticeValue> lookupExpr(ResolvedType expr, ValueMapping mapping) {
    if (expr == null) {
      return finalPhase ? unresolvedConstants : noConstants;
    }
    final Set<LatticeValue> values = lookupValues(expr, mapping);
    if (values == null || values.isEmpty() || values.contains(null) || noConstants == values) {
      return finalPhase ? unresolvedConstants : noConstants;
    }
    return values;
  }

  /**
   * A ReceiverException leaves the result null, which lookupExpr turns into a marker.
   */
  private static Expression findParamSite(FunctionCall site, ReceiverKind paramIndex) {
    Expression expression = null;
    try {
      expression = ReceiverKind.findProperty(site, paramIndex);
    } catch (final ReceiverException ignored) {
    }
    return expression;
  }

  /**
   * Sets over maxConstantValues become the current phase's marker instead of being passed on.
   */
  private Set<LatticeValue> lookupValues(ResolvedType expr, ValueMapping mapping) {
    if (mapping == null) {
      return null;
    }
    Set<LatticeValue> values = mapping.valuesOf(expr);
    values = normalize(values);
    if (values != null && values.size() > maxConstantValues) {
      return finalPhase ? unresolvedConstants : noConstants;
    }
    return values;
  }

  /**
   * Bottom dominates and gives unresolved; in the last pass top does too. Otherwise top is removed
   * from the given set itself when other values exist, e.g. {top, 5} becomes {5}, while {top}
   * becomes the noConstants marker. An empty set is returned unchanged.
   */
  private Set<LatticeValue> normalize(Set<LatticeValue> values) {
    if (values == null) {
      return null;
    }
    if (values.contains(LatticeValue.bottom)) {
      return unresolvedConstants;
    }
    if (finalPhase && values.contains(LatticeValue.top)) {
      return unresolvedConstants;
    }
    if (values.size() > 1) {
      values.remove(LatticeValue.top);
    } else if (values.contains(LatticeValue.top)) {
      return noConstants;
    }
    return values;
  }

  public Set<ConstValue> filterValues(Set<ConstValue> values) {
    return filterSet(values, valueFlow);
  }

  public Set<ReceiverType> filterReturns(Set<ReceiverType> values) {
    return filterSet(values, returnFlow);
  }

  /**
   * Before completion the normalized values are returned even when they are a marker; afterwards a
   * marker gives null.
   */
  private <T extends Object> Set<T> filterSet(Set<T> values, LatticeMapper<T> lattice) {
    Set<LatticeValue> latticeValues = normalize(lattice.toLattice(values));
    if (latticeValues == null) {
      return null;
    } else if (!completed) {
      return lattice.toElements(latticeValues);
    } else if (latticeValues != noConstants && latticeValues != unresolvedConstants) {
      return lattice.toElements(latticeValues);
    }
    return null;
  }

  /**
   * Null-tolerant, like wrap below.
   */
  public static <T extends ProgramNode> T unwrap(ValueHandle<T> ref) {
    return ref == null ? null : ref.get();
  }

  public static <T extends ProgramNode> ValueHandle<T> wrap(T item) {
    return item == null ? null : ProgramNode.createRef(item);
  }

  /**
   * Clears the engine reference and both flags, so getInstance returns null and lookups stop
   * answering in completed mode.
   */
  @Override
  public void onPhase(ScanEvent event) {
    if (event == ScanEvent.ANALYSIS_SCANNED) {
      analysisContext = null;
      initialized = false;
      completed = false;
    }
  }

  /**
   * Reads the single Boolean written by writeState. True creates a query-only instance with
   * completed and initialized set; false leaves instance null and the flags untouched.
   */
  public static void readState(ObjectInputStream bis, AnalysisEngine services)
     throws IOException, ClassNotFoundException {
    instance = null;
    if (enabled && (Boolean) bis.readObject()) {
      instance = new ConstantPropagation(services);
      completed = true;
      initialized = true;
    }
  }

  /**
   * Writes whether an instance exists; readState expects exactly this one object.
   */
  public static void writeState(ObjectOutputStream bos)
     throws IOException {
    if (enabled) {
      bos.writeObject(instance != null);
    }
  }
}
