/*
 * Computes flow-insensitive aliases for one function. Assignments and call statements in its SSA
 * blocks add alias edges to an AliasGraph, a worklist then propagates root-location facts along
 * those edges, and later alias queries read the graph through a per-reference cache. Call effects
 * come from summaries supplied by the AnalysisCache and are turned into edges between the call's
 * receivers. When a node gathers too many facts, the access-path limits are lowered step by step,
 * and the lowered limits are stored per function in a static map so later analyses of that
 * function start from them.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FlowInsensitiveAliasAnalysis extends AliasAnalyzer {
    /**
     * Keyed by descriptor identity; an entry is written only when a run ends with limits other
     * than the extended default.
     */
    private static final Map<FunctionDescriptor, AccessPathLimits> levelByFunction = new IdentityHashMap<>();

    private static final boolean enabled2 = true;

    private final AliasGraph graph2;
    private final AnalysisCache tracer;
    /**
     * Filled lazily by computeAliasLocs, so an entry reflects the graph as it stood when that
     * reference was first queried.
     */
    private final Map<AccessPathRef, PersistentSet<AliasedLoc>> pointsToCache = new HashMap<>();

    private AccessPathLimits currentLevel;
    private final TraceLog logger;

    protected FlowInsensitiveAliasAnalysis(FunctionDescriptor function, FunDecl fct2, boolean isNew,
                                         AnalysisCache tracer, TraceLog logger) {
        super(function, fct2, isNew);
        graph2 = new AliasGraph();
        this.tracer = tracer;
        this.currentLevel = levelByFunction.getOrDefault(function, LocationUtils.extendedLimits);
        this.logger = logger;
    }

    @NotNull
    @Override
    protected String getName() {
        return "FlowInsensitive";
    }

    @NotNull
    @Override
    protected PersistentSet<AliasedLoc> computeAliasLocs(Statement stmt, AccessPathRef ref) {
        return pointsToCache.computeIfAbsent(ref, graph2::query);
    }

    @Override
    protected void analyze(FunDecl fct2) {
        for (BasicBlock block : fct2.getSsa()) {
            analyzeBlock(block);
            checkTimeout();
        }
        // Propagation runs once, after every block has added its edges, because the facts depend
        // on the complete edge set.
        propagate();

        if (currentLevel != LocationUtils.extendedLimits) {
            levelByFunction.put(function, currentLevel);
        }
    }

    private void analyzeBlock(BasicBlock block) {
        // Each statement has its own handler, so a MessageException from one statement skips the
        // rest of that statement and the loop continues with the next.
        for (Statement stmt : block) try {
            if (stmt instanceof Assignment) {
                analyzeAssign((Assignment) stmt);
            } else if (stmt instanceof SingleChildBlock) {
                analyzeInvoke((SingleChildBlock) stmt);
            }
        } catch (MessageException e) {
            ProjectLogger.severe("Statement too complex for alias analysis; skipping." +
                    "  Function " + function.getName() + " at " + stmt.getLocation().getShortLocation());
        }
    }

    private void analyzeInvoke(SingleChildBlock instr) {
        FunctionCall innerExpr = instr.getChild();
        // A call statement with no assignment passes null as the path that return-value receivers
        // map to.
        analyzeArguments(null, innerExpr);
    }

    private void analyzeArguments(@Nullable AccessPathRef ref, @NotNull FunctionCall instr) {
        List<ResolutionTarget> targets = graph.resolveTargets(instr);
        if (tracer != null){
            tracer.preload(targets);
        }

        // Effects are applied to each resolved target only when a summary cache is present;
        // without one, calls add no aliases.
        for (ResolutionTarget target : graph.resolveTargets(instr)) {
            FunctionDescriptor method = target.getMethod();
            if (tracer != null && enabled2) {
                addAliasPairs(ref, instr, target, tracer.effects(method));
            }
        }
    }

    private void addAliasPairs(AccessPathRef ref, FunctionCall instr,
                                ResolutionTarget target, FlowResult result) {
        Set<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> done = new HashSet<>();
        List<Pair<NullSafePair<ReceiverRef>, WeightedEdge>> list =
                result.computePassthroughs(instr);
        boolean first = true;
        FunctionDescriptor method = target.getMethod();
        for (Pair<NullSafePair<ReceiverRef>, WeightedEdge> entry : list) {
            if (!done.add(entry)) continue;
            WeightedEdge edge = entry.getRight();
            // Only recursive passthrough edges produce aliases, and both receivers must also have
            // a resolvable type along their paths.
            if (!edge.isRecursive()) continue;
            ReceiverRef first2 = entry.getLeft().first;
            ReceiverRef second = entry.getLeft().second;
            if (resolveAccessPath(instr, method, first2) == TypeRef.UNKNOWN) continue;

            // The destination path has a trailing wildcard removed and the source path has one
            // added, so a source path [f] and a destination path [g, *] are resolved as [f, *] and
            // [g].
            AccessPathRef secondAbsPath;
            if (resolveAccessPath(instr, method, second) == TypeRef.UNKNOWN) continue;
            try {
                if (second.kind == ReceiverKind.RETURN) {
                    secondAbsPath = AliasAnalyzer.withCondition(ref, removeDeref(second.path));
                } else {
                    secondAbsPath = queryAlias(ReceiverKind.findProperty(instr, second.kind),
                            removeDeref(second.path));
                }
                if (secondAbsPath == null) continue;
            } catch (ReceiverException ignored) {
                continue;
            }

            AccessPathRef sourceAbsPath;
            try {
                sourceAbsPath = queryAlias(ReceiverKind.findProperty(instr, first2.kind),
                        addDeref(first2.path));
                if (sourceAbsPath == null) continue;
            } catch (ReceiverException ignored) {
                continue;
            }
            if (logger.isEnabled()){
                if (first){
                    logger.log("Aliases from " + method.getUniqueName() + " @ " +
                        instr.getLocation().getShortLocation());
                }
                first = false;
                logger.log("    " + sourceAbsPath + " (" + first2 + ") -> " + secondAbsPath + " (" + second + ")");
            }

            // The condition records the call, target, both receivers and the passthrough path; the
            // destination becomes the left side of the alias.
            AliasOperation condition = new FunctionOperation(instr, target, first2, second, edge.getPath());
            graph2.addAlias(secondAbsPath, sourceAbsPath, condition);
        }
    }

    /**
     * Finds the type reached by following a receiver's path. It starts from the callee's declared
     * type for that receiver when one is available, otherwise from the expression at the call
     * site, and returns UNKNOWN as soon as any step cannot be typed.
     */
    @NotNull
    private TypeRef resolveAccessPath(FunctionCall instr, FunctionDescriptor method, ReceiverRef ref) {
        TypeRef type = null;
        if (method != null && !(method instanceof NamedFunction) && !(method instanceof IntTypeSymbol)) {
            type = method.getParamType(ref.kind);
        }
        if (type == null || type == TypeRef.UNKNOWN) {
            Expression expr = null;
            // For a return receiver, the starting expression is the assignment target that
            // receives the call's result; other receivers map to their argument or property
            // expression.
            if (ref.kind == ReceiverKind.RETURN && instr.getParent() instanceof Assignment) {
                expr = ((Assignment) instr.getParent()).getTarget();
            }
            if (ref.kind != ReceiverKind.RETURN) {
                try {
                    expr = ReceiverKind.findProperty(instr, ref.kind);
                } catch (ReceiverException ignored) {
                    expr = null;
                }
            }
            if (expr != null) {
                type = expr.getResolvedType();
            }
        }
        ElementPath toResolve = ref.path;
        while (toResolve != ElementPath.EMPTY) {
            PathElement elem = toResolve.first();
            toResolve = toResolve.withoutFirst();
            // Checked before each step, so a step that yields null is caught on the next iteration
            // or by the final return.
            if (type == null || type == TypeRef.UNKNOWN) {
                return TypeRef.UNKNOWN;
            }
            // Both dereference markers step to the element type; for a path [x, *] on type T, the
            // result is the element type of T's field x.
            if (elem == ElementPath.WILDCARD) {
                type = type.getElementType();
            } else if (elem == ElementPath.REFERENCE) {
                type = type.getElementType();
            } else if (elem instanceof PropertyElement) {
                TypeMeta meta = type.getTypeMeta();
                if (meta == null) {
                    return TypeRef.UNKNOWN;
                }
                FieldMeta decl = meta.findField(((PropertyElement) elem).getName());
                if (decl == null || decl instanceof UnknownType) {
                    return TypeRef.UNKNOWN;
                }
                type = decl.getType();
            } else if (elem instanceof NameElement || elem == ElementPath.LAZY) {
                return TypeRef.UNKNOWN;
            } else if (elem == ElementPath.KEYS) {
                return TypeRef.UNKNOWN;
            } else if (elem instanceof IndexElement) {
                if (!(type instanceof ArrayTypeBase)) {
                    return TypeRef.UNKNOWN;
                }
                type = ((ArrayTypeBase) type).getElement();
            } else if (elem instanceof ValueElement) {
                ClassDescriptor cls = ((ValueElement) elem).getMember();
                if (cls == null) {
                    return TypeRef.UNKNOWN;
                }
                type = cls.getType();
            }
        }
        return type == null ? TypeRef.UNKNOWN : type;
    }

    /**
     * Ensures the path ends in a wildcard: [f] becomes [f, *], [f, *] stays as it is, and EMPTY
     * becomes [*].
     */
    private static ElementPath addDeref(ElementPath path) {
        if (path != ElementPath.EMPTY && path.last() == ElementPath.WILDCARD) {
            return path;
        }
        return path.append(ElementPath.WILDCARD);
    }

    /**
     * Removes one trailing wildcard: [f, *] becomes [f], while [f] and EMPTY are unchanged.
     */
    private static ElementPath removeDeref(ElementPath path) {
        if (path != ElementPath.EMPTY && path.last() == ElementPath.WILDCARD) {
            return path.withoutLast();
        }
        return path;
    }

    private void analyzeAssign(Assignment s) {
        Expression target = s.getTarget();
        if (target.computeType(true) == TypeRef.UNKNOWN) return;
        AccessPathRef leftAbsPath = queryAlias(target);
        if (leftAbsPath == null) return;
        ResolvedType var = s.getValue();
        if (var instanceof FunctionCall) {
            analyzeArguments(leftAbsPath, (FunctionCall) var);
        } else {
            Expression rightNode = null;
            ElementPath suffix = ElementPath.EMPTY;
            // A plain expression on the right, as in x = y, pairs x with y dereferenced through
            // the wildcard suffix; an address-of operand, as in x = &y, pairs x with y itself.
            if (var instanceof Expression) {
                rightNode = (Expression) var;
                suffix = ElementPath.append(ElementPath.EMPTY, ElementPath.WILDCARD);
            } else if (var instanceof UnaryNode) {
                UnaryNode op = (UnaryNode) CompareUtils.unwrapValue(var);
                if (op.getSymbol() == Operator.REF) {
                    ResolvedType operand = op.getOperand();
                    // For an address-of on an array-typed node, the node's left operand is used as
                    // the aliased expression.
                    if (operand instanceof ArrayTypeNode) {
                        rightNode = ((ArrayTypeNode) CompareUtils.unwrapValue(operand)).getLeft();
                    } else if (operand instanceof Expression) {
                        rightNode = (Expression) CompareUtils.unwrapValue(operand);
                    }
                }
            }

            if (rightNode == null) return;
            AccessPathRef rightAbsPath = queryAlias(rightNode, suffix);
            if (rightAbsPath == null) return;

            AliasOperation condition = null;
            // An edge gets a SourceOperation condition only when neither base location has a temp
            // name according to ExpressionNames; otherwise it has no condition.
            if (!ExpressionNames.isTempName(leftAbsPath.base.getName()) &&
                    !ExpressionNames.isTempName(rightAbsPath.base.getName())) {
                condition = new SourceOperation(s);
            }
            graph2.addAlias(leftAbsPath, rightAbsPath, condition);
        }
    }

    private void propagate() {
        // Each root node is seeded with the fact for its own location and an empty path; the list
        // is used as a stack.
        List<Pair<AliasNode, AliasFact>> worklist = new ArrayList<>();
        for (Map.Entry<Location, AliasNode> entry : graph2.nodes.entrySet()) {
            AliasNode node = entry.getValue();
            AliasFact val = new AliasFact(entry.getKey());
            node.addFact(val);
            worklist.add(Pair.of(node, val));
        }

        while (!worklist.isEmpty()) {
            Pair<AliasNode, AliasFact> current = worklist.remove(worklist.size() - 1);
            AliasNode node = current.getLeft();
            AliasFact val = current.getRight();
            for (AliasGraphEdge edge : node.getEdges()) {
                AliasNode next = edge.getTarget();
                AliasFact newVal = val.transition(edge, currentLevel);
                try {
                    // addFact returns false both for a null transition result, where the path left
                    // the limits, and for a fact no better than the stored one, so neither is
                    // pushed again.
                    if (!next.addFact(newVal)) {
                        continue;
                    }
                } catch (MessageException e) {
                    // A set-size overflow lowers the limits; if they can no longer be lowered, the
                    // exception leaves propagate and analyze.
                    boolean refined = refineLevel();
                    if (!refined) throw e;

                    // must re-add irrespective whether it has been missing
                }
                worklist.add(Pair.of(next, newVal));
            }
            checkTimeout();
        }
    }

    // lowers the limits until every reachable node fits them; false once they cannot be lowered
    private boolean refineLevel() {
        while (true) {
            AccessPathLimits next = currentLevel.decrement();
            if (next == currentLevel) return false;
            currentLevel = next;

            // Each node is pruned at most once per level; the traversal starts from every root and
            // follows the edges.
            Set<AliasNode> visited = new VisitedSet<>();
            List<AliasNode> nodes = new ArrayList<>(graph2.nodes.values());
            while (true) {
                if (nodes.isEmpty()) return true;
                AliasNode node = nodes.remove(nodes.size() - 1);
                if (!visited.add(node)) continue;
                // If any node is still over the set-size limit after pruning, this level is
                // abandoned and the next lower one is tried.
                if (!node.pruneFacts(currentLevel)) break;

                for (AliasGraphEdge edge : node.getEdges()) {
                    nodes.add(edge.getTarget());
                }
            }
        }
    }
}
