/*
 * Shared base for map-access propagation. It holds the function being analysed, its descriptor,
 * the analysis services, the taint model and that model's initial state, and it builds the
 * analyses for map get and put calls. Subclasses supply the propagation and value-rule nodes
 * through the two abstract builders. The resolution targets of a call come from the engine's work
 * queue and are sorted by CandidateOrder. The use assigner is a static hook that can be replaced,
 * so setUseAssigner changes what every later getUseAssigner call returns. Static helpers find the
 * source position of a receiver and derive an access path from an argument expression.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConstantPropagator {
    static final boolean enableFolding = true;
    static final boolean enablePropagation = true;
    static final Set<String> topSentinel = new SynchronizedPersistentSet<>();
    static final Set<String> bottomSentinel = new SynchronizedPersistentSet<>();
    /** The current function which contains the code analyzed */
    protected final FunDecl context;
    protected final FunctionDescriptor method;
    protected final AnalysisEngine cache;
    protected final TaintModel factory;
    protected final TraceLog env;
    protected TaintProfile state;
    /**
     * Not set in the constructor; UseContext, MethodInvocationAction and ValueMethodAction
     * dereference it, so it must be assigned before they run.
     */
    protected MapTransferFunctions engine;
    protected final NodeFactory tracker;

    static final OperationMode emptyInfo = OperationMode.fromConfig();

    // builds a transfer from the path of a resolved access path
    protected SourceBuilder<SimpleTransfer> transferBuilder = ref -> new SimpleTransfer(this, ref.path);

    public ConstantPropagator(FunctionDescriptor method, FunDecl context,
                                     AnalysisEngine services, TaintModel transfers) {
        this.context = context;
        this.method = method;
        this.cache = services;
        factory = transfers;
        tracker = new NodeFactory();
        state = transfers.initialState(method);
        // The trace log reports through the taint model's tracker.
        FlowReporter reporter = factory.tracker;
        env = new TraceLog(reporter);
    }

    /**
     * Sorts a copy, so the list returned by the work queue is not reordered here.
     */
    protected List<ResolutionTarget> sortedNodes(FunctionCall mn) {
        List<ResolutionTarget> priorities = cache.getWorkQueue().resolveTargets(mn);
        List<ResolutionTarget> sortedPriority = new ArrayList<ResolutionTarget>(priorities);
        Collections.sort(sortedPriority, sortOrder);
        return sortedPriority;
    }

    /**
     * Returns null when the access kind is neither GET nor PUT, or when building the analysis
     * throws ReceiverException.
     */
    public MapOperationAnalysis createAction(FunctionCall site, ResolutionTarget target,
                                             FieldAccess role, boolean isNodeField, FlowBuilder con) {
        try {
            switch (role.getKind()) {
                case GET: return new MapGetAnalysis(this, site, target, isNodeField, role, con);
                case PUT: return new MapPutTransfer(this, site, target, isNodeField, role, con);
            }
        } catch (ReceiverException ex) {
            return null;
        }
        return null;
    }

    protected abstract MethodCallNode buildPropagation(ReceiverRef base, ReceiverRef mapPd, FunctionCall mn,
                                                       ResolutionTarget hint, WeightedEdge to, @NotNull ValueSummary cell,
                                                       boolean directEdge, boolean isNodeEdge, TypedBinding edge, UseContext use);

    protected abstract GuardedNodeBase buildValueRule(ReceiverRef base, ReceiverRef mapPd, ConstValue ev,
                                                      FunctionCall site, ResolutionTarget hint, WeightedEdge to, @NotNull ValueSummary cell, TypedBinding edge, UseContext use);

    private static final Comparator<ResolutionTarget> sortOrder = new CandidateOrder();

    public static final VarAssigner<SimpleTransfer> DEFAULT_ASSIGNER = new PathUseAssigner();
    /**
     * Static and replaceable through setUseAssigner; the change applies to all propagators.
     */
    private static VarAssigner<UseContext> assignerFactory = new BaseUseAssigner();

    public static VarAssigner<UseContext> getUseAssigner() {
        return assignerFactory;
    }

    public static void setUseAssigner(VarAssigner<UseContext> var) {
        assignerFactory = var;
    }

    /**
     * Falls back to the call's own location when the receiver's property cannot be found.
     */
    protected static AbstractSourceLocation typeOf(FunctionCall pd, ReceiverRef ar) {
        try {
            Expression sl = ReceiverKind.findProperty(pd, ar.kind);
            return sl.getLocation();
        } catch (ReceiverException ex) {
            return pd.getLocation();
        }
    }

    @Nullable
    protected static PathNode pathOf(Expression arg) {
        // unwrap nested binary and pointer nodes; a named variable yields no path
        Expression inner = arg;
        // Example: for a pointer to a binary node whose left side is a named variable, the loop
        // stops at that variable and null is returned; otherwise the path is built from the
        // original arg, not the unwrapped one.
        while (inner instanceof BinaryNode || inner instanceof PointerType) {
            if (inner instanceof BinaryNode) inner = ((BinaryNode) inner).getLeft();
            else inner = ((PointerType) inner).getPointedType();
        }
        if (inner instanceof VarNode && ((VarNode) inner).isNamedVar()) return null;
        return arg.toPair();
    }
}
