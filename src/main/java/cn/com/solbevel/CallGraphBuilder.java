/*
 * Visits one function body to add call-graph edges and to record facts in the shared graph. build
 * marks the function reached, visits the children, rebuilds SSA if some edge was new,
 * post-processes the body and passes it to processRoutine. Calls and late-bound names add edges
 * along the way. Variables and field accesses register nested or plain accesses with the graph's
 * resolver when one is set. Function pointers passed as arguments or stored in function-typed
 * fields are merged into shared maps, and function references join the graph's candidates.
 */
package cn.com.solbevel;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Visitor that creates call graph edges for all invocations in a function.
 */
class CallGraphBuilder extends DefaultNodeVisitor<Void, Void> {

    private final FunctionDescriptor funMeta;
    private final FunDecl context;
    /**
     * Pointee analysis over this function; it resolves which functions an argument or an assigned
     * value may point to.
     */
    private PointeeAnalysis localState;

    // whether new call edges were added
    private boolean changed = false;

    /**
     * Map passed in by the caller and shared across visitors; its value sets are created as
     * synchronized sets.
     */
    private ConcurrentMap<ClassDescriptor, Set<ConstValue>> summaries;

    final CallGraph graph;

    CallGraphBuilder(CallGraph common, FunDecl context, ConcurrentMap co) {
        this.graph = common;
        this.context = context;
        this.funMeta = context.resolveFunMeta();
        this.localState = new PointeeAnalysis(context, null);
        this.summaries = co;
    }

    public void build() {
        if (cn.com.solbevel.util.PlatformCheck.isEnabled()) {
            WebServiceResolver.recordWebMethod(context);
        }

        // getReturnType() yields the body block. Without one, the function gets no edges and is
        // not passed to processRoutine.
        if (context.getReturnType() == null) {
            return;
        }


        Profiler.incrementCounter("CallGraphBuilder.visits");
        // The file-scope initializer is not added to the reached set. Every other function must
        // have a descriptor, which the assert checks; with assertions off, the null test guards
        // instead.
        if (!context.getName().equals("__file_scope_init")) {
            assert funMeta != null : "attempt to insert null funmeta for " + context.getName();
            if (funMeta != null) {
                this.graph.reached.add(funMeta);
            }
        }

        context.acceptChildren(this, null);

        // SSA is rebuilt only when some addEdge call during the visit returned true.
        if (this.changed) {
            context.resetSsa();
        }

        context.postProcess();

        this.graph.processRoutine(funMeta, context);
    }

    /**
     * The persistent candidate set is replaced under graph.lock, so concurrent builders do not
     * lose additions. Children of the reference are not visited.
     */
    @Override
    public Void visit(FunRefExpr clazzLiteral, Void unused) {
        List<FunctionDescriptor> metas = clazzLiteral.getFunMetas();

        if (null != metas) {
            this.graph.lock.lock();
            try {
                this.graph.candidates = this.graph.candidates.plusAll(metas);
            } finally {
                this.graph.lock.unlock();
            }

            for (FunctionDescriptor fm : metas) {
                fm.markExported();
            }
            return null;
        }

        return null;
    }

    @Override
    public Void visit(UnaryNode unaryNode, Void unused) {
        SsiDotWriter.markEscaped(unaryNode);
        unaryNode.acceptChildren(this, null);
        return null;
    }

    /**
     * For a named call, each overload gets a direct CallEdge and is expanded by the default
     * plugin. The expanded targets are sorted with CandidateOrder, deduplicated in that order and
     * added as edges. Any call whose type delegates to a class type also records an access to that
     * class.
     */
    @Override
    public Void visit(FunctionCall call, Void unused) {
        List<ResolutionTarget> nodes = new ArrayList<>();

        // for each target
        if (call.hasName()) {
            for (FunctionDescriptor callee : call.resolveOverloads()) {
                // add edge from callsite to callee
                if (callee.addEdge(new CallEdge(this.funMeta, callee))) {
                    this.changed = true;
                }
                this.graph.defaultPlugin.collectInvocations(nodes, new DirectCallEdge(call, callee));
                collectParamAliases(call, callee);
            }
            Collections.sort(nodes, new CandidateOrder());
            for (ResolutionTarget node : new LinkedHashSet<>(nodes)) {
                Edge edge = node.getLink();
                FunctionDescriptor callee = edge.getCallee();
                if (callee.addEdge(edge)) {
                    this.changed = true;
                }
            }
        }

        if (graph.resolver != null) {
            TypeRef receiver = call.getResolvedType();
            if (receiver instanceof DelegatingType) {
                TypeRef ownType = ((DelegatingType) receiver).getTarget();
                if (ownType instanceof ClassType) {
                    TypeMeta clazz = ((ClassType) ownType).getDefinition();
                    graph.resolver.addAccess(clazz, funMeta);
                }
            }
        }

        call.acceptChildren(this, null);
        return null;
    }

    /**
     * Late-bound targets come from the graph; named is cast to FunctionCall to collect its
     * function-pointer arguments.
     */
    @Override
    public Void visit(NamedNode named, Void unused) {
        Collection<FunctionDescriptor> callees = this.graph.getOrCreateTargets(named);
        for (FunctionDescriptor fm : callees) {
            if (fm.addEdge(new LateBoundCallEdge(funMeta, fm))) {
                changed = true;
            }
            collectParamAliases((FunctionCall) named, fm);
        }
        named.acceptChildren(this, null);
        return null;
    }

    /**
     * Only arguments whose parameter is a delegating type to a function type are considered. The
     * functions each such argument may point to are merged by set union into the callee's
     * pointer-argument map.
     */
    private void collectParamAliases(FunctionCall call, FunctionDescriptor fm) {
        // map arguments to input parameter
        for (int i = 0; i < call.getArgumentCount(); i++) {
            int k = i;
            if (k >= fm.getParamTypes().length) {
                if (fm.isVariadic() && fm.getParamTypes().length > 0) {
                    // extra arguments of a variadic function map to the last parameter
                    k = fm.getParamTypes().length - 1;
                } else {
                    break;
                }
            }

            TypeRef ptr = fm.getParamTypes()[k];
            if (!(ptr instanceof DelegatingType)) {
                continue;
            }
            if (!(((DelegatingType) ptr).getTarget() instanceof FunctionType)) {
                continue;
            }

            Expression actualParameter = call.getArgument(i);
            Set<FunctionDescriptor> points2 = localState.resolvePointees((ResolvedType) actualParameter);
            // Entries are keyed by the argument index i, not the parameter index k. For a variadic
            // callee with two parameters and four arguments, arguments 2 and 3 both check
            // parameter 1 but merge under keys 2 and 3.
            if (!points2.isEmpty()) {
                graph.context.getPhaseProgress()
                        .getOrCompute(PointeeAnalysis.pointerArgumentsKey, fm, ConcurrentHashMap::new)
                        .merge(i, points2, Sets::union);
            }

        }
    }

    /**
     * Records an access to the class of the variable's delegating type, and to the variable's
     * storage when it has one. Each is nested or plain depending on direct nesting. The
     * initializer targets are resolved even with no resolver set, and children are not visited.
     */
    @Override
    public Void visit(VarNode varExpr, Void unused) {
        VariableDeclaration varDecl = varExpr.getVarDecl();
        TypeRef type = varExpr.computeType(true);
        if (graph.resolver != null && type instanceof DelegatingType) {
            TypeRef ownType = ((DelegatingType) type).getTarget();
            if (ownType instanceof ClassType) {
                TypeMeta clazz = ((ClassType) ownType).getDefinition();
                if (ExpressionNames.isDirectlyNested(varExpr)) {
                    graph.resolver.addNestedAccess(clazz, funMeta);
                } else {
                    graph.resolver.addAccess(clazz, funMeta);
                }
            }
        }
        resolveCall(varDecl);
        ClassDescriptor scope = varDecl.getStorage();
        if (scope == null || graph.resolver == null) {
            return null;
        }
        if (ExpressionNames.isDirectlyNested(varExpr)) {
            graph.resolver.addNestedAccess(scope, funMeta);
        } else {
            graph.resolver.addAccess(scope, funMeta);
        }
        return null;
    }

    @Override
    public Void visit(VariableDeclaration classFieldDecl, Void unused) {
        resolveCall(classFieldDecl);
        classFieldDecl.acceptChildren(this, null);
        return null;
    }

    /**
     * Targets are resolved only for declarations with an initializer; they become the declaration's
     * known receiver types, as a store's do (SsiDotWriter.refreshAfterStore).
     */
    private void resolveCall(VariableDeclaration fieldDecl) {
        if (fieldDecl.getLiteral() != null && fieldDecl.getLiteral().getRoot() != null) {
            fieldDecl.addReceiverTypes(fieldDecl.getLiteral().getDefinitionSet(true));
        }
    }

    /**
     * Records an access to the field unless it is an UnknownType, then to the class of the
     * expression's delegating type, each nested or plain as for variables.
     */
    @Override
    public Void visit(FieldAccessExpr fieldAcc, Void unused) {
        FieldMeta field = fieldAcc.getField();
        if (graph.resolver != null && !(field instanceof UnknownType)) {
            if (ExpressionNames.isDirectlyNested(fieldAcc)) {
                graph.resolver.addNestedAccess(field, funMeta);
            } else {
                graph.resolver.addAccess(field, funMeta);
            }
        }
        if (graph.resolver != null) {
            TypeRef type = fieldAcc.getResolvedType();
            if (type instanceof DelegatingType) {
                TypeRef ownType = ((DelegatingType) type).getTarget();
                if (ownType instanceof ClassType) {
                    TypeMeta clazz = ((ClassType) ownType).getDefinition();
                    if (ExpressionNames.isDirectlyNested(fieldAcc)) {
                        graph.resolver.addNestedAccess(clazz, funMeta);
                    } else {
                        graph.resolver.addAccess(clazz, funMeta);
                    }
                }
            }
        }

        fieldAcc.acceptChildren(this, null);
        return null;
    }

    /**
     * Before the normal visit, reachable types of the value are added to the summary of an
     * interface-declared target, as SummaryCollector does. For a store into a function-typed
     * field, the functions the value may point to are merged into graph.methodsByKey under that
     * field.
     */
    @Override
    public Void visit(Assignment assignExpr, Void unused) {
        Expression lhs = assignExpr.getTarget();
        if (lhs != null && ExpressionNames.isDeclaredInInterface(lhs)) {
            ClassDescriptor t = CallGraph.methodOf(lhs);
            if (t != null) {
                Set<ConstValue> points2 = assignExpr.getValue().getReachableTypes(true);
                if (points2 != null)
                    ThreadPools.getOrPutIfAbsent(this.summaries, t, Collections.synchronizedSet(new HashSet<>())).addAll(points2);
            }
        }

        if (lhs instanceof FieldAccessExpr) {
            FieldMeta field = ((FieldAccessExpr) lhs).getField();
            TypeRef type = field.getType();
            if (type instanceof DelegatingType && ((DelegatingType) type).getTarget() instanceof FunctionType) {
                Set<FunctionDescriptor> points2 = localState.resolvePointees(assignExpr.getValue());
                if (!points2.isEmpty()) {
                    graph.methodsByKey.merge(field, points2, Sets::union);
                }
            }
        }

        super.visit(assignExpr, null);

        return null;
    }
}
