package cn.com.solbevel;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Flow-sensitive alias analysis: a worklist fixed point over the SSA blocks records the alias
 * state on entry to every statement. Only entryStates outlives analyze; the per-block maps and the
 * pruner are transient and cleared when it ends.
 */
class FlowSensitiveAnalysis extends AliasAnalyzer implements Serializable {

    /**
     * Time budget handed to the block timer.
     */
    private static final long TIME_BUDGET = 45;

    /**
     * Whether to enable analysis debug mode (output analysis trace information to a trace file)
     */
    private static boolean debug = false;

    /**
     * The actual analysis state (map of entry states for each statement)
     */
    private final Map<Statement, AliasState> entryStates = new IdentityHashMap<>();

    /**
     * The analysis debug trace
     */
    private static DebugTrace debugTrace;

    /**
     * Entry state associated with each block... lub will be taken at join points
     */
    private transient Map<BasicBlock, AliasState> inStates = null;

    /**
     * Exit state associated with each block
     */
    private transient Map<BasicBlock, AliasState> outStates = null;

    /**
     * Liveness analysis used for pruning expressions that are not live
     */
    private transient AliasLivenessAnalysis pruner = null;

    /**
     * Started before and reset after each block transfer, so the "block time" checks in applyStore
     * and merge measure a single block.
     */
    transient TimeoutFlag timer2 = new TimeoutFlag(TIME_BUDGET);

    protected FlowSensitiveAnalysis(FunctionDescriptor descriptor, FunDecl kr, boolean forAutomaton) {
        super(descriptor, kr, forAutomaton);
    }

    @Override
    @NotNull
    protected String getName() {
        return "FlowSensitive";
    }

    @Override
    @NotNull
    protected PersistentSet<AliasedLoc> computeAliasLocs(Statement ky, AccessPathRef gv) {
        // Keyed by identity, so only the same Statement objects that were visited will find a
        // state.
        AliasState r = entryStates.get(ky);
        // Statements never visited by the fixed-point iteration have no state
        return r == null ? PersistentSet.empty() : r.lookup(gv);
    }

    @Override
    @SneakyThrows
    protected void analyze(FunDecl kr) {
        // debugTrace must be assigned before debug is turned on.
        if (debug) {
            debugTrace.logHeader(kr.getKey());
        }

        // Liveness analysis is needed for pruning aliases to dead expressions
        pruner = new AliasLivenessAnalysis(kr);

        // Initialize empty entry/exit states for each block
        inStates = new IdentityHashMap<>();
        this.outStates = new IdentityHashMap<>();

        BlockOrdering ir = new BlockOrdering(kr.getSsa());
        for (BasicBlock m : kr.getSsa()) {
            ir.add(m);
            // Every block starts with an empty exit state, so joinBlocks never meets an absent
            // predecessor state. Every block is also queued once, so each block gets at least one
            // transfer.
            this.outStates.put(m, new AliasState(this));
        }

        // Perform fixed-point iteration
        try (ScopedTimer qs = Profiler.startScope("AliasAnalyzer.FixedPoint")) {
            Map<BasicBlock, Integer> map = new IdentityHashMap<>();
            // A block whose exit state changes an 11th time aborts the whole analysis. Visits that
            // change nothing are not counted.
            final int MAX_BLOCK_VISITS = 10;
            while (!ir.isEmpty()) {
                BasicBlock m = ir.next();
                timer2.start();
                boolean changed = transferBlock(m);
                timer2.startWithFlag(false);
                if (changed) {
                    Integer integer = map.get(m);
                    int val = integer == null ? 1 : integer + 1;
                    if (val > MAX_BLOCK_VISITS)
                        throw new MessageException("fixed-point block visits");
                    map.put(m, val);
                    // Only a changed exit state requeues successors; this is what lets the loop
                    // terminate.
                    m.getSuccs().forEach(ir::add);
                }
            }
        } finally {
            timer2.startWithFlag(true);
            // Post-processing cleanup
            inStates = null;
            this.outStates = null;
            pruner = null;
        }
    }

//------------------------------------------------------------------------
// Utility methods
//------------------------------------------------------------------------

    /**
     * Appends a path element to the path of an access path reference
     */
    private static AccessPathRef restrict(AccessPathRef gv, PathElement pt) {
        // Either argument null gives gv back as it is, so a null reference stays null.
        return gv == null || pt == null ?
                gv :
                new AccessPathRef(gv.base, ElementPath.append(gv.path, pt));
    }

//------------------------------------------------------------------------
// Flow-sensitive transfer function implementation
//------------------------------------------------------------------------

    /**
     * @return true if the exit state of 'blk' changed
     */
    private boolean transferBlock(BasicBlock m) {
        // Don't bother later if the entry state did not change
        AliasState r = inStates.get(m);
        // On the first visit there is no stored entry state and equals(null) is false, so the
        // block is always processed.
        AliasState r1 = joinBlocks(m.getPreds());
        if (r1.equals(r))
            return false;

        if (debug)
            debugTrace.logEntering(m.computeIndex(), r1);

        inStates.put(m, r1);
        AliasState r2 = computeOut(m);

        // Don't bother later if the exit state did not change
        if (m.getSuccs().isEmpty())
            return false;
        if (outStates.get(m).equals(r2))
            return false;

        if (debug)
            debugTrace.logExiting(m.computeIndex(), r2);

        outStates.put(m, r2);
        return true;
    }

    /**
     * @return the exit state for a block, storing entry-states for all intermediate statements
     * that pass through
     */
    private AliasState computeOut(BasicBlock m) {
        AliasState r = inStates.get(m);
        if (r == null)
            r = new AliasState(this);
        for (Statement ky : m) {
            // The state before the statement is stored. AliasState is never mutated, so one
            // instance can be shared by consecutive statements without copying.
            entryStates.put(ky, r);
            if (ky instanceof Assignment) {
                r = applyAssign((Assignment) ky, r);
            } else if (ky instanceof SingleChildBlock) {
                r = applyCalls((SingleChildBlock) ky, r);
            }
        }
        if (pruner != null) {
            // Keeps only members whose base is live on exit, that is on entry to a successor. Sets
            // that shrink below two members are dropped.
            PersistentSet<Location> live = PersistentSet.empty();
            for (BasicBlock succ : m.getSuccs()) {
                live = live.plusAll(pruner.getIn(succ));
            }
            r = r.filter(live);
        }
        return r;
    }

    /**
     * @return the join of the exit states from blocks
     */
    private AliasState joinBlocks(Iterable<BasicBlock> iterable) {
        // A block with no predecessors joins to the empty state.
        AliasState r = new AliasState(this);
        for (BasicBlock m : iterable) {
            AliasState r1 = outStates.get(m);
            r = r.merge(r1);
        }
        return r;
    }

    /**
     * Transfer function to handle calls
     */
    private AliasState applyCalls(SingleChildBlock kd, AliasState r) {
        FunctionCall kq = kd.getChild();
        Expression kp1 = null, kp2 = null;
        ElementPath path2 = null;

        // The first rule whose input and output both resolve is used. Its input becomes the
        // strong-update target and its output, widened by WILDCARD, the source. No guard is
        // attached.
        for (LoadedRule cz1 : RuleLoader.getRuleRepository().findRules(kq, ProcessingRule.class)) {
            ProcessingRule procr = (ProcessingRule) cn.com.solbevel.util.CompareUtils.cast(cz1);
            ReceiverRef pl = procr.getInputs();
            if (pl == null || pl.getKind() == null) {
                continue;
            }
            try {
                kp1 = ReceiverKind.findProperty(kq, pl.getKind());
                ElementPath.append(pl.getPathOf(), ElementPath.WILDCARD);
            } catch (ReceiverException e) {
                kp1 = null;
                continue;
            }
            pl = procr.getOutputs();
            if (pl == null || pl.getKind() == null) {
                continue;
            }
            try {
                kp2 = ReceiverKind.findProperty(kq, pl.getKind());
                path2 = ElementPath.append(pl.getPathOf(), ElementPath.WILDCARD);
            } catch (ReceiverException e) {
                kp2 = null;
                continue;
            }
            break;
        }
        if (kp1 != null && kp2 != null) {
            return applyStore(null, queryAlias(kp1), queryAlias(kp2, path2), r);
        }
        return r;
    }

    /**
     * Transfer function to handle assignments
     */
    private AliasState applyAssign(@NotNull Assignment ka, @NotNull AliasState r) {
        final Expression kp1 = ka.getTarget();
        ResolvedType kn = ka.getValue();
        // Non-pointer targets never change aliasing.
        if (!kp1.computeType(true).isPointer()) {
            return r;
        }

        Expression kp2 = null;
        ElementPath path = ElementPath.EMPTY;
        if (kn instanceof Expression) {
            kp2 = (Expression) kn;
            // A plain expression value is aliased through its contents (WILDCARD). An address-of
            // aliases the operand itself, with an empty path.
            path = ElementPath.append(ElementPath.EMPTY, ElementPath.WILDCARD);
        } else if (kn instanceof UnaryNode) {
            UnaryNode kv = (UnaryNode) cn.com.solbevel.util.CompareUtils.cast(kn);
            if (kv.getSymbol() == Operator.REF) {
                ResolvedType kn1 = kv.getOperand();
                if (kn1 instanceof ArrayTypeNode) {
                    kp2 = ((ArrayTypeNode) cn.com.solbevel.util.CompareUtils.cast(kn1)).getLeft();
                } else if (kn1 instanceof Expression) {
                    kp2 = (Expression) cn.com.solbevel.util.CompareUtils.cast(kn1);
                }
            }
        } else if (kn instanceof FunctionCall) {
            FunctionCall kq = (FunctionCall) cn.com.solbevel.util.CompareUtils.cast(kn);
            for (LoadedRule cz1 : RuleLoader.getRuleRepository().findRules(kq, InputRule.class)) {
                InputRule inr = (InputRule) cn.com.solbevel.util.CompareUtils.cast(cz1);
                ReceiverRef pl = inr.getInputs();
                if (pl == null || pl.getKind() == null) {
                    continue;
                }
                try {
                    kp2 = ReceiverKind.findProperty(kq, pl.getKind());
                    path = ElementPath.append(pl.getPathOf(), ElementPath.WILDCARD);
                } catch (ReceiverException e) {
                    kp2 = null;
                    continue;
                }
                break;
            }
        }

        // An unrecognised right-hand side leaves the state as it is, so no strong update happens
        // either.
        if (kp2 == null) return r;

        AliasState r1 = applyStore(ka, queryAlias(kp1), queryAlias(kp2, path), r);

        if (debug)
            debugTrace.logAfter(ka, r1);

        return r1;
    }

    /**
     * Transfer function to handle stores
     *
     * @param ka   the assignment guarding the new aliases, or null
     * @param loc1 the location on the left-hand-side (and the scope of the strong update)
     * @param gv   the location on the right-hand-side
     * @param r    the current alias map
     * @return the updated alias map
     */
    @SneakyThrows
    private AliasState applyStore(@Nullable Assignment ka, @Nullable AccessPathRef loc1, @Nullable AccessPathRef gv, @NotNull AliasState r) {
        AliasState r1 = r;

        // If there is not right-hand-side, then just do a strong update
        PersistentSet<Pair<AccessPathRef, ElementPath>> pairs = PersistentSet.empty();
        boolean envCopy = false;

        if (gv != null) {
            // Locations that should be aliased to the one on the left-hand-side
            pairs = pairs.plusAll(r1.pathsTo(gv)).plus(Pair.of(gv, ElementPath.EMPTY));
            // Special handling for environments
            envCopy = ExpressionNames.isEnvironment(gv.base.getName());
        }

        // Find the aliases of the destination variable/base
        PersistentSet<AccessPathRef> ref = r1.aliasesOf(loc1);
        // Strong update on all locations aliased to the left-hand-side
        for (TypedBinding gr : ref) {
            // Every alias of the target, including the target itself, loses its existing aliasing
            // before new sets are added.
            r1 = r1.kill(gr.getDeclaredType());
        }

        // Nothing to alias with: only the strong update applies
        if (pairs.isEmpty())
            return r1;

        AliasState r2 = new AliasState(this);
        PersistentSet<AccessPathRef> ub2 = restrictAll(ref, ElementPath.WILDCARD);
        // No guard annotation when either side is an environment
        Assignment ka1 = envCopy
                ? null
                : (loc1 != null && ExpressionNames.isEnvironment(loc1.base.getName())
                ? null
                : ka);
        // For each alias to the left-hand-side
        for (AccessPathRef gv2 : ub2) {
            for (Pair gr2 : pairs) {
                AccessPathRef gv5 = (AccessPathRef) gr2.getLeft();
                AccessPathRef gv6 = withCondition(gv2, (ElementPath) gr2.getRight());
                // Skips pairs that would alias a location with itself or with its own prefix or
                // suffix. A suffix match is still kept when it is an environment path.
                if (gv6 != null &&
                        (!gv6.base.equals(gv5.base) || !(gv6.path.equals(gv5.path) || gv6.path.isProperPrefixOf(gv5.path) || (gv6.path.hasProperPrefix(gv5.path) && !isEnvironmentPath(gv6.path, gv5.path))))) {
                    // The constructor drops untrackable members, and add ignores sets left with
                    // fewer than two.
                    r2 = r2.add(new AliasSet(ka1, gv6, gv5));
                    checkTimeout();
                    if (timer2.isFired()) {
                        throw new MessageException("block time");
                    }
                }
            }
        }
        // New sets are merged rather than added one by one, so sets covered by existing ones
        // disappear.
        return r1.merge(r2);
    }

    private boolean isEnvironmentPath(ElementPath path1, ElementPath path2) {
        // True only for languages with environments, where path1 ends with WILDCARD right after a
        // "~environment" property.
        if (function.getLanguage().hasEnvironments() && path1.last().equals(ElementPath.WILDCARD)) {
            PathElement pt = path1.withoutLast().last();
            return pt instanceof PropertyElement && ((PropertyElement) pt).getName().equals("~environment");
        }
        return false;
    }

    /**
     * @return the references with every member restricted to the path element
     */
    private static PersistentSet<AccessPathRef> restrictAll(PersistentSet<AccessPathRef> ub1, PathElement pt) {
        PersistentSet<AccessPathRef> ub2 = PersistentSet.empty();
        for (AccessPathRef gv : ub1) {
            ub2 = ub2.plus(restrict(gv, pt));
        }
        return ub2;
    }

    /**
     * Whether the path of the reference is within the tracked limits
     */
    static boolean isPointerValue(@NotNull AccessPathRef gv) {
        // Locations beyond the extended limits are never stored in an alias set.
        return isTrackable(gv.path, LocationUtils.extendedLimits);
    }

}
