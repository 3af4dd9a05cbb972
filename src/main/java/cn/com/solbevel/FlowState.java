/*
 * An immutable analysis state for one function. It holds the current machine state, a persistent
 * map from machine variables to the program nodes bound to them, keys released by a terminal
 * statement, a path point recording how the state was reached, an optional block trace and a
 * suppressed flag. step feeds one control-flow edge in: the machine's transitions are tried first,
 * and unmatched edges are handled as assignments, scope ends or terminal statements. Every
 * modifier returns this when nothing changed and a new FlowState otherwise, so callers detect
 * change by reference. dedupe folds equivalent pending states together, and propagate reports
 * bindings to a function's arguments and return value.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public class FlowState {

    /**
     * Analyzer for the function being walked; it supplies logging, target matching and the
     * function used to decide whether traces are kept.
     */
    private final FunctionControlFlowAnalyzer machine;
    private final MachineState state;
    /**
     * Each key maps to the set of nodes currently bound to it. An entry can exist with an empty
     * set, which hasBinding, isAllowed and isFinal treat differently.
     */
    private final PersistentHashMap<MachineVariable, BoundNodeSet> bindings;
    /**
     * Keys whose set held the linked node of a terminal statement; isAllowed rejects them, and any
     * entry here makes isFinal false.
     */
    private final PersistentSet<MachineVariable> exemptKeys;
    /**
     * Path record of transitions and binding changes; its root context decides isBlocked and is
     * compared by equals and hashCode.
     */
    private final PathPoint stateMachine;
    /**
     * Block range covered since the last recorded path change, or null when traces are off;
     * cloneTrace restarts it at its end whenever the path point changes.
     */
    private final PathRange trace;
    private final boolean suppressed;

    public FlowState(FunctionControlFlowAnalyzer machine, MachineState state, BasicBlock initialBlock) {
        this(machine, state, initialBlock, (AbstractSourceLocation)null);
    }

    public FlowState(FunctionControlFlowAnalyzer machine, MachineState state, BasicBlock initialBlock, AbstractSourceLocation location) {
        this.machine = machine;
        this.bindings = PMap.empty();
        this.exemptKeys = PersistentSet.empty();
        this.stateMachine = new PathPoint(state, location);
        this.state = state;
        // A trace is kept only when processNode holds for the function. Otherwise it stays null and
        // withTrace, merge and cloneTrace all pass over it.
        this.trace = ControlFlowAnalyzer.processNode(machine.getFunction()) ? new PathRange(initialBlock) : null;
        this.suppressed = false;
    }

    /**
     * Field-by-field constructor used by the modifiers to build a changed copy; unchanged
     * persistent maps and sets are handed over as they are.
     */
    private FlowState(FunctionControlFlowAnalyzer machine, MachineState state, PersistentHashMap<MachineVariable, BoundNodeSet> bindings,
            PersistentSet<MachineVariable> exemptKeys, PathPoint stateMachine, PathRange trace, boolean isSuppressed) {
        this.machine = machine;
        this.state = state;
        this.bindings = bindings;
        this.exemptKeys = exemptKeys;
        this.stateMachine = stateMachine;
        this.trace = trace;
        this.suppressed = isSuppressed;
    }

    /**
     * Collects all local symbols which currently appear in this state.
     */
    @NotNull
    public PersistentSet<VariableDeclaration> collectLocals() {
        PersistentSet<VariableDeclaration> result = PersistentSet.empty();
        // A fresh LocalCollector is made per node because the collector accumulates its set across
        // calls.
        for (BoundNodeSet vs : bindings.values()) {
            for (WrappedNode key : vs)
                result = result.plusAll(new LocalCollector().visit(key.node(), null));
        }
        return result;
    }

    public FunctionControlFlowAnalyzer getMachine() {
        return machine;
    }

    public MachineState getState() {
        // The assertion checks that the path point's context still follows state after every
        // transition.
        assert state == stateMachine.getContext();
        return state;
    }

    public boolean isBlocked() {
        // Blocked means the path's root context is a start state.
        return stateMachine.getRootContext().isStart();
    }

    public Machine getScopeInfo() {
        return state.getMachine();
    }

    public PathPoint getStateMachine() {
        return stateMachine;
    }

    public boolean canSuppress() {
        // Checks run in order: a terminal state, an unsealed machine or an already final state can
        // never be suppressed; an already suppressed state can; otherwise only a blocked state
        // with all binding sets empty. Example: sealed machine, non-start state, one exempt key,
        // start root context, every set empty gives isFinal false, suppressed false, blocked true
        // and finally true.
        if (isTerminal())
            return false;
        Machine machine = this.state.getMachine();
        if (!machine.isSealed() || isFinal())
            return false;
        if (suppressed)
            return true;
        if (!isBlocked())
            return false;
        for (BoundNodeSet vs : bindings.values()) {
            if (!vs.isEmpty())
                return false;
        }
        return true;
    }

    public boolean isAllowed(MachineVariable key) {
        // A key is allowed when it was not released and has no bound node; a key that was never
        // bound counts as allowed.
        if (exemptKeys.contains(key))
            return false;
        BoundNodeSet vs = bindings.get(key);
        return vs == null || vs.isEmpty();
    }

    public boolean isFinal() {
        // Final means no key was released and every binding set is empty, including the case of no
        // bindings at all.
        if (!exemptKeys.isEmpty())
            return false;
        for (BoundNodeSet vs : bindings.values()) {
            if (!vs.isEmpty())
                return false;
        }
        return true;
    }

    public boolean hasBinding(MachineVariable key) {
        // True even when the key maps to an empty set, unlike isAllowed.
        return bindings.get(key) != null;
    }

    @NotNull
    public FlowState suppress() {
        // Returning this when already suppressed keeps identity as the no-change signal for
        // callers.
        if (suppressed)
            return this;
        return new FlowState(machine, state, bindings, exemptKeys, stateMachine, trace, true);
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    @NotNull
    public FlowState withTrace(BasicBlock first, int tokCount) {
        PathRange start;
        // When traces are off, or ofSuccessor hands back the same range, this is returned
        // unchanged.
        if (trace == null || (start = trace.ofSuccessor(first, tokCount)) == trace)
            return this;
        return new FlowState(machine, state, bindings, exemptKeys, stateMachine, start, suppressed);
    }

    /**
     * Advances this state over the given edge and returns the resulting states; if nothing changes, the result
     * holds only this state.
     */
    public FluentList<FlowState> step(Branch edge) {
        // The BM_INPUT flag and target match gate the message, but it is logged under
        // PRINT_BM_INPUT_ALWAYS.
        if (DebugFlag.PRINT_BM_INPUT.isEnabled() && machine.matchesTarget()) {
            String msg = "+ Run ";
            msg += toString() + " on " + edge.getNodeName();
            machine.log(DebugFlag.PRINT_BM_INPUT_ALWAYS, msg);
        }

        // Machine rules get the first chance at the edge; a non-empty result means a transition
        // consumed it and the fallbacks below are skipped.
        FluentList<FlowState> result = state.matchTransitions(this, edge);
        boolean handled = !result.isEmpty();
        if (handled) {
            machine.log(DebugFlag.PRINT_BM_INPUT, "  +++ Matched, now " + result);
        }

        if (!handled) {
            // Fallbacks by edge kind. releaseKey and handleSpecial return an empty list when
            // nothing changes, while handleCall always returns at least one state; any other edge
            // leaves the result empty.
            if (edge instanceof NormalScope && edge.getNode() instanceof Assignment) {
                result = handleCall((Assignment) edge.getNode());
            } else if (edge instanceof EndScope) {
                result = handleSpecial((EndScope) edge);
            } else if (edge.getNode() instanceof TerminalStatement) {
                result = releaseKey(((TerminalStatement) edge.getNode()).getLinkedNode());
            }

            if (machine.matchesTarget()) {
                machine.log(DebugFlag.PRINT_BM_INPUT_ALWAYS, "    Unmatched, now " + result);
            }
        }

        // After a matched assignment, each resulting state is stepped once more over an
        // EscapeScope built from the same assignment, and all their results are concatenated in
        // order.
        if (handled && edge instanceof NormalScope && edge.getNode() instanceof Assignment) {
            FluentList<FlowState> output = FluentArrayList.empty();
            Assignment ast = (Assignment) edge.getNode();
            EscapeScope scope = new EscapeScope(ast);
            for (FlowState flowState : result) {
                output = output.concat((List<FlowState>) flowState.step(scope));
            }
            result = output;
        }

        // An empty result means no change; the list then holds only this, so callers always
        // receive at least one state.
        if (result.isEmpty())
            result = result.prepend(this);
        return result;
    }

    @NotNull
    public FlowState merge(FlowState other) {
        // Only the trace is merged, while bindings, state and path come from this. With traces
        // off, when other is this, or when merging leaves the range as it was, this is returned.
        if (other == this || trace == null)
            return this;
        PathRange merged = trace.merge(other.trace);
        if (merged == trace)
            return this;
        return new FlowState(machine, state, bindings, exemptKeys, stateMachine, merged, suppressed);
    }

    @NotNull
    public FlowState advanceWithRule(StateEdge rule, FluentList<Pair<MachineVariable, WrappedNode>> captures, TransitionMatcher transition, ProgramNode matched, Branch edge, String desc) {
        // Moves to the rule's target state, binding the captured nodes and recording the rule in
        // the path.
        return transition(rule.getTarget(), captures, transition, matched, edge, desc, rule);
    }

    @NotNull
    public FlowState moveTo(MachineState newState, TransitionMatcher transition, ProgramNode location, Branch edge, String desc) {
        // A move without captures and without a state edge rule.
        return transition(newState, FluentArrayList.<Pair<MachineVariable, WrappedNode>>empty(), transition, location, edge, desc, null);
    }

    @NotNull
    private FlowState transition(MachineState newState, FluentList<Pair<MachineVariable, WrappedNode>> captures, TransitionMatcher transition,
            ProgramNode location, Branch edge, String desc, StateEdge edgeRule) {
        if (machine.matchesTarget()) {
            // The edge's own location is preferred for the log, falling back to the matched node's
            // location.
            AbstractSourceLocation locationNode = edge.getLocation();
            if (locationNode == null)
                locationNode = location.getLocation();
            machine.log(DebugFlag.PRINT_STATE_CHANGE, this + " moved from " + state + " to " + newState + " at " + locationNode);
        }

        // Reaching a start state of an unsealed machine starts a fresh path point, restarts the
        // trace and clears the suppressed flag, skipping captures and the transition record;
        // bindings and released keys are kept.
        if (newState.isStart() && !getScopeInfo().isSealed()) {
            return new FlowState(machine, newState, bindings, exemptKeys,
                    new PathPoint(newState, null), cloneTrace(), false);
        }

        // Captures are bound first, and only those that actually added a node are remembered.
        // Prepending makes the refinement loop below run in reverse capture order.
        FlowState tentative = this;
        FluentList<Pair<MachineVariable, WrappedNode>> tentativeCaps = FluentArrayList.empty();
        for (Pair<MachineVariable, WrappedNode> capture : captures) {
            FlowState next = tentative.withBinding(capture.getLeft(), capture.getRight().node());
            if (next != tentative) {
                tentative = next;
                tentativeCaps = tentativeCaps.prepend(capture);
            }
        }
        // A transition is recorded only when the state changes, unless the machine's rule sets
        // SELF_LOOP.
        if (!newState.equals(state) || getScopeInfo().getRule().isFlagSet(RuleFlag.SELF_LOOP))
            tentative = tentative.applyTransition(location, newState, edge, transition, desc, edgeRule);
        // Binding additions are recorded in the path after the transition, so the path shows the
        // move before the new facts.
        for (Pair<MachineVariable, WrappedNode> capture : tentativeCaps) {
            tentative = tentative.refine(capture.getLeft(), capture.getRight().node());
        }

        return tentative;
    }

    @NotNull
    private FlowState applyTransition(ProgramNode location, MachineState newState, Branch branch, TransitionMatcher transition, String desc, StateEdge edgeRule) {
        PathPoint cs = stateMachine;
        // The transition's target type is resolved against this state's bindings before the path
        // is forked.
        Language target = resolveTarget(transition, location);
        PathRange t = trace;
        // forkState returns the same path point when nothing is recorded, and only a new path
        // point restarts the trace.
        cs = cs.forkState(location, this, newState, branch, transition, target, getScopeInfo().getRule(), desc, edgeRule);
        if (cs != stateMachine)
            t = cloneTrace();
        return new FlowState(machine, newState, bindings, exemptKeys, cs, t, suppressed);
    }

    @NotNull
    private FlowState withBinding(MachineVariable param, ProgramNode node) {
        // add returning the same set means the node was already bound, so this is returned
        // unchanged.
        BoundNodeSet old = bindings.getOrDefault(param, BoundNodeSet.empty());
        BoundNodeSet vs = old.add(WrappedNode.wrap(node));
        if (vs == old)
            return this;
        return new FlowState(machine, state, bindings.minus(param).plus(param, vs), exemptKeys, stateMachine, trace, suppressed);
    }

    @NotNull
    private FlowState refine(MachineVariable param, ProgramNode location) {
        // The path's withAdd decides whether the new binding is recorded; an unchanged path point
        // returns this and keeps the trace.
        PathPoint stack = stateMachine.withAdd(location, this, param);
        if (stack == stateMachine) return this;
        return new FlowState(machine, state, bindings, exemptKeys, stack, cloneTrace(), suppressed);
    }

    @NotNull
    private FlowState narrowBinding(MachineVariable param, WrappedNode oldNode) {
        // Narrows using the removed node's own location as the place of the change.
        return narrowBindingAt(param, oldNode, oldNode.node().getLocation());
    }

    @NotNull
    private FlowState narrowBindingAt(MachineVariable param, WrappedNode oldNode, AbstractSourceLocation location) {
        BoundNodeSet vs = bindings.getOrDefault(param, BoundNodeSet.empty());
        // Nothing happens when the node is not bound under the key, so callers may narrow without
        // checking first.
        if (!vs.contains(oldNode))
            return this;
        PathRange trace = this.trace;
        // The node is removed from the set even when the path point does not change; only a
        // changed path restarts the trace.
        PathPoint stack = stateMachine.withRemove(oldNode.node(), this, param, location);
        if (stack != stateMachine)
            trace = cloneTrace();
        return new FlowState(machine, state, bindings.minus(param).plus(param, vs.remove(oldNode)), exemptKeys, stack, trace, suppressed);
    }

    @NotNull
    private FlowState applyAssignment(TerminalStatement kx, boolean atEndOfBlock) {
        PathPoint stack = stateMachine;
        PathRange trace = this.trace;
        // Records the return statement in the path, passing atEndOfBlock straight to withReturn.
        stack = stack.withReturn(kx, this, atEndOfBlock);
        if (stack != stateMachine)
            trace = cloneTrace();
        return new FlowState(machine, state, bindings, exemptKeys, stack, trace, suppressed);
    }

    @Nullable
    private Language resolveTarget(TransitionMatcher rule, ProgramNode node) {
        // A target type can be found only when the transition has exactly one candidate key; none
        // or several give null.
        PersistentSet<MachineVariable> candidates = rule.getCandidates();
        if (candidates.size() == 1) {
            return findNode(candidates.first(), node);
        }
        return null;
    }

    /**
     * Binds the node to the key and records the binding in the path.
     */
    @NotNull
    public FlowState withFact(MachineVariable key, ProgramNode symbol) {
        // refine runs even when withBinding found the node already bound; whether the path changes
        // then depends on withAdd alone.
        FlowState result = this;
        result = result.withBinding(key, symbol);
        result = result.refine(key, symbol);
        return result;
    }

    @NotNull
    private FluentList<FlowState> releaseKey(ProgramNode key) {
        // Every key whose set holds the released node joins the exempt set. If none does, keys
        // stays the same object and the empty list signals no change. Example: bindings k1 to {p}
        // and k2 to {q} with node p gives exempt keys {k1}.
        if (key == null)
            return FluentArrayList.empty();
        PersistentSet<MachineVariable> keys = exemptKeys;
        WrappedNode wrapped = WrappedNode.wrap(key);
        for (Map.Entry<MachineVariable, BoundNodeSet> entry : bindings) {
            if (entry.getValue().contains(wrapped)) {
                keys = keys.plus(entry.getKey());
            }
        }
        if (keys == exemptKeys)
            return FluentArrayList.empty();
        return new FluentArrayList<>(new FlowState[]{new FlowState(machine, state, bindings, keys, stateMachine, trace, suppressed)});
    }

    /**
     * Handles an assignment: bindings overwritten by the target are narrowed, bindings of the assigned value are
     * extended to the target, and overwritten local variables are clobbered.
     */
    @NotNull
    private FluentList<FlowState> handleCall(Assignment ast) {
        // Keys are walked over this state's bindings while changes build up in current, so
        // narrowing does not disturb the iteration.
        Expression target = ast.getTarget();
        WrappedNode wrappedValue = WrappedNode.wrap(ast.getValue());
        Set<VariableDeclaration> locals = new HashSet<>();

        FlowState current = this;
        for (Map.Entry<MachineVariable, BoundNodeSet> entry : bindings) {
            MachineVariable key = entry.getKey();
            BoundNodeSet keys = entry.getValue();
            for (WrappedNode node : keys) {
                ProgramNode expr = node.node();

                // Only bound nodes that the assignment target matches are affected.
                if (!Matchers.containsMatch(expr, target))
                    continue;

                VariableDeclaration sym = null;
                // A bound plain variable is not narrowed here; its declaration is clobbered
                // afterwards through its own step.
                if (expr instanceof Expression && ((Expression) expr).isVariable())
                    sym = ((Expression) expr).asVariable().getVarDecl();
                if (sym != null) {
                    locals.add(sym);
                } else {
                    current = current.narrowBinding(key, node);
                }
            }

            // When the assigned value itself is bound under the key, the target becomes bound too,
            // so the fact follows the value. Example: k bound to {f()} and x = f() adds x to k.
            if (keys.contains(wrappedValue)) {
                current = current.withFact(key, target);
            }
        }

        // Each clobbered local becomes a synthetic branch fed to every state produced so far, so
        // the list can grow with each local; step never returns an empty list, so none are lost.
        FluentList<FlowState> result = new FluentArrayList<>(new FlowState[]{current});
        for (VariableDeclaration local : locals) {
            FluentList<FlowState> next = FluentArrayList.empty();
            Branch branch = Branch.createClobber(local, ast);
            for (FlowState state : result) {
                next = next.concat((List<FlowState>) state.step(branch));
            }
            result = next;
        }

        return result;
    }

    @NotNull
    public FlowState resolveLocal(MachineVariable key, VariableDeclaration symbol, AbstractSourceLocation location) {
        // If a bound node refers to the declaration through toLocalRef, only the first such node
        // is narrowed and returned. Otherwise bindLocal narrows every bound node the variable
        // matches.
        BoundNodeSet keys = bindings.getOrDefault(key, BoundNodeSet.empty());
        for (WrappedNode node : keys) {
            ProgramNode expr = node.node();
            VarNode var = toLocalRef(expr);
            if (var != null && var.getVarDecl() == symbol)
                return narrowBindingAt(key, node, location);
        }
        return bindLocal(key, symbol, location);
    }

    private VarNode toLocalRef(ProgramNode expr) {
        // Walks down left operands, pointed types and address-of operands until a VarNode appears;
        // any other node gives null. Example: address-of applied to a binary node whose left is
        // variable a yields a.
        if (expr instanceof VarNode) {
            return (VarNode) expr;
        } else if (expr instanceof BinaryNode) {
            return toLocalRef(((BinaryNode) expr).getLeft());
        } else if (expr instanceof PointerType) {
            return toLocalRef(((PointerType) expr).getPointedType());
        } else if (expr instanceof UnaryNode && ((UnaryNode) expr).getSymbol() == Operator.REF) {
            return toLocalRef(((UnaryNode) expr).getOperand());
        }
        return null;
    }

    @NotNull
    private FlowState bindLocal(MachineVariable key, VariableDeclaration symbol, AbstractSourceLocation location) {
        FlowState result = this;
        // The loop reads this state's set, while narrowBindingAt checks the accumulating result,
        // so a node already removed is skipped there.
        BoundNodeSet keys = bindings.getOrDefault(key, BoundNodeSet.empty());
        // A fresh variable node for the declaration serves as the pattern to match bound nodes
        // against.
        VarNode target = new VarNode(symbol);
        for (WrappedNode host : keys) {
            result = result.narrowIfCompatible(key, host, target, location);
        }
        return result;
    }

    @NotNull
    private FlowState narrowIfCompatible(MachineVariable key, WrappedNode wrapped, VarNode local, AbstractSourceLocation location) {
        // Bound nodes the local does not match stay bound.
        if (!Matchers.containsMatch(wrapped.node(), local)) {
            return this;
        }
        return narrowBindingAt(key, wrapped, location);
    }

    @NotNull
    private FluentList<FlowState> handleSpecial(EndScope scope) {
        // A scope end resolves the declaration leaving scope against every key. An unchanged state
        // gives an empty list, which step turns back into this.
        VariableDeclaration local = scope.getElement();
        AbstractSourceLocation location = scope.getLocation();
        FlowState result = this;

        result = result.applyToAllKeys(local, location);

        if (result == this)
            return FluentArrayList.empty();
        return new FluentArrayList<>(new FlowState[]{result});
    }

    @NotNull
    private FlowState applyToAllKeys(VariableDeclaration local, AbstractSourceLocation location) {
        FlowState result = this;
        // Iterates this state's keys while each resolveLocal call works on the state built so far.
        for (Iterator<MachineVariable> it = bindings.keySet().iterator(); it.hasNext(); ) {
            result = result.resolveLocal(it.next(), local, location);
        }
        return result;
    }

    public String getKeyDescription(MachineVariable key) {
        return describeBinding(key, null);
    }

    public String describeBinding(MachineVariable key, ProgramNode primary) {
        // Starts from the inline label and returns the first variable that has a name; when
        // primary is bound it is chained into the iteration. Non-variable nodes overwrite desc
        // with their source text, so the last one seen is used when no named variable turns up.
        BoundNodeSet keys = bindings.get(key);
        String desc = ControlFlowStateFinding.inlineLabel;
        if (keys == null)
            return desc;
        Iterable<WrappedNode> iter = keys;
        if (primary != null && keys.contains(WrappedNode.wrap(primary)))
            iter = new ChainedIterable<>(keys, new WrappedNode[]{WrappedNode.wrap(primary)});
        for (WrappedNode node : iter) {
            ProgramNode ast = node.node();
            if (ast instanceof Expression && ((Expression) ast).isVariable()) {
                ast = ((Expression) ast).asVariable();
            }
            if (ast instanceof VarNode) {
                String name = ExpressionNames.getSymbolName(((VarNode) ast).getVarDecl(), true);
                if (name != null)
                    return name;
            } else {
                desc = new SourcePrinter(node.node()).toSource();
            }
        }
        return desc;
    }

    @Nullable
    public Language findNode(MachineVariable key, ProgramNode primary) {
        // Returns the type node of the first bound node that is NamedTyped, or null when the key
        // is unbound or no bound node is typed.
        BoundNodeSet keys = bindings.get(key);
        if (keys == null)
            return null;
        Iterable<WrappedNode> iter = keys;
        if (primary != null && keys.contains(WrappedNode.wrap(primary)))
            iter = new ChainedIterable<>(keys, new WrappedNode[]{WrappedNode.wrap(primary)});
        for (WrappedNode node : iter) {
            ProgramNode type = node.node();
            if (type instanceof NamedTyped)
                return ((NamedTyped) type).getTypeNode();
        }
        return null;
    }

    public String describeOrNull(MachineVariable eventKey, ProgramNode expr) {
        String desc = describeBinding(eventKey, expr);
        // Mapping the inline label to null lets callers tell that nothing describable was bound.
        return desc.equals(ControlFlowStateFinding.inlineLabel) ? null : desc;
    }

    public boolean hasFact(MachineVariable symbol, ProgramNode location) {
        // True only when the exact node is bound under the key, compared through its wrapper.
        BoundNodeSet keys = bindings.get(symbol);
        return keys != null && keys.contains(WrappedNode.wrap(location));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlowState)) return false;
        FlowState pair = (FlowState) o;
        // Equal when both share a state and this one is terminal, or when state, path root
        // context, suppressed flag and bindings all match; exempt keys and trace are never
        // compared.
        if (state.equals(pair.state) && isTerminal() || state.equals(pair.state) && this.stateMachine.getRootContext().equals(pair.stateMachine.getRootContext()) && suppressed == pair.suppressed && bindings.equals(pair.bindings))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Terminal states hash by state alone, matching equals. Otherwise suppressed is left out
        // of the hash; equals still compares it, which is allowed.
        if (isTerminal())
            return state.hashCode();
        int result = 0;
        int base = 31;
        result = base * result + bindings.hashCode();
        result = base * result + state.hashCode();
        result = base * result + stateMachine.getRootContext().hashCode();
        return result;

    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        // Format: machine.state: (key -> {node, node}, ...), skipping empty sets; the trailing
        // separator is trimmed, then " (suppressed)" is added when set.
        out.append(state.getMachine().getName()).append(".").append(state).append(": ");

        out.append("(");
        for (Map.Entry<MachineVariable, BoundNodeSet> entry : bindings) {
            if (entry.getValue().isEmpty())
                continue;
            BoundNodeSet keySet = entry.getValue();
            out.append(entry.getKey().getSymbolName());
            out.append(" -> ");
            out.append("{");
            for (Iterator<WrappedNode> it = keySet.iterator(); it.hasNext(); ) {
                WrappedNode wrapped = it.next();
                out.append(wrapped.node().getVerboseDump());
                if (it.hasNext())
                    out.append(", ");
            }
            out.append("}");
            out.append(", ");
        }
        // Only a separator left by the last printed entry is trimmed; with no printed entries the
        // text ends in "(" and is kept.
        if (out.subSequence(out.length() - 2, out.length()).equals(", "))
            out.replace(out.length() - 2, out.length(), "");

        out.append(")");

        if (suppressed) {
            out.append(" (suppressed)");
        }
        return out.toString();
    }

    public boolean isTerminal() {
        // Terminal means the current state is a start state.
        return state.isStart();
    }

    public static void dedupe(List<FlowState> list) {
        // Removes, in place, states that fold into an earlier one. A state with exactly one
        // non-empty binding merges into an earlier single-binding state of the same machine state
        // with the same key set whose set for that key overlaps; the earlier state takes the union
        // and keeps its position. idx counts only kept states, so it equals each kept state's
        // index after earlier removals. Example: [A with k to {x}, B with k to {x,y}] gives A'
        // with k to {x,y} at index 0, and B is removed.
        int idx = 0;
        // flow pair -> order in pending list
        Map<FlowState, Integer> map = new IdentityHashMap<>();
        // non-branching only
        Map<MachineState, List<FlowState>> order = new HashMap<>();
        ListIterator<FlowState> it = list.listIterator();
        while (it.hasNext()) {
            FlowState pair = it.next();
            boolean include = true;
            MachineState state = pair.getState();
            // attempt to merge if this state has exactly one non-empty binding
            if (pair.countActive() == 1) {
                Map.Entry<MachineVariable, BoundNodeSet> entry = pair.firstActiveEntry();
                if (entry == null) {
                    map.put(pair, idx++);
                    continue;
                }
                List<FlowState> pairs = order.get(state);
                if (pairs == null) {
                    order.put(state, new ArrayList<>(Collections.singletonList(pair)));
                    map.put(pair, idx++);
                    continue;
                }
                MachineVariable key = entry.getKey();
                BoundNodeSet keys = entry.getValue();
                for (ListIterator<FlowState> candIt = pairs.listIterator(); candIt.hasNext(); ) {
                    FlowState cand = candIt.next();
                    // Candidates must have the same keys, including keys whose sets are empty.
                    if (!pair.bindings.keySet().equals(cand.bindings.keySet()))
                        continue;
                    BoundNodeSet candKeys = cand.bindings.getOrDefault(key, BoundNodeSet.empty());
                    BoundNodeSet overlap = candKeys.intersect(keys);
                    if (overlap.isEmpty())
                        continue;
                    // the next two values will be the same if the key set for the key in the candidate is the same as
                    // that in the pair
                    BoundNodeSet union = candKeys.union(keys);
                    // An unchanged union means the candidate already covers this state; it is left
                    // as it is and this state is still dropped.
                    if (union != candKeys) {
                        FlowState updated = new FlowState(cand.machine, cand.state, cand.bindings.plus(key, candKeys
                                .union(keys)), cand.exemptKeys, cand.stateMachine, cand.trace, cand.suppressed);
                        candIt.remove();
                        pairs.add(updated);
                        // map is an IdentityHashMap, so the old candidate's index is found by
                        // identity; a missing entry means the bookkeeping went out of step.
                        Integer fIdx = map.remove(cand);
                        if (fIdx == null)
                            throw new IllegalStateException("internal error.");
                        map.put(updated, fIdx);
                        list.set(fIdx, updated);
                    }
                    include = false;
                    break;
                }
                // A single-binding state with no overlapping candidate becomes a candidate itself
                // for later states.
                if (include) {
                    pairs.add(pair);
                }
            }

            if (include) {
                map.put(pair, idx++);
            } else {
                it.remove();
            }
        }
    }

    @NotNull
    public FlowState propagate(FunctionDescriptor decl, TerminalStatement returnExpr) {
        // Terminal states report nothing. With no return statement only arguments are tracked.
        // Otherwise the return is recorded first, with atEndOfBlock set when the statement is not
        // last in its block or its linked node is bound, and a returned variable is also tracked
        // as the return value.
        if (state.isStart())
            return this;

        if (returnExpr == null)
            return propagateTo(decl, (Expression) null);

        FlowState result = this;

        result = result.applyAssignment(returnExpr, !returnExpr.isLastInBlock() || matchesAny(returnExpr.getLinkedNode()));
        Expression lhrValue = null;
        if (returnExpr.getLinkedNode() instanceof Expression && ((Expression) returnExpr.getLinkedNode()).isVariable())
            lhrValue = (Expression) returnExpr.getLinkedNode();
        return result.propagateTo(decl, lhrValue);
    }

    @NotNull
    private FlowState propagateTo(FunctionDescriptor decl, @Nullable Expression returnExpr) {
        // Every bound node of each non-empty key is reported as an argument fact. The return value
        // is reported only for keys that bind it exactly, and never from an error state. Returns
        // this: the effects live in the updater.
        StateUpdater updater = new StateUpdater(this);
        for (Map.Entry<MachineVariable, BoundNodeSet> entry : bindings) {
            BoundNodeSet states = entry.getValue();
            if (states.isEmpty())
                continue;

            MachineVariable key = entry.getKey();
            for (WrappedNode node : states) {
                updater.trackArgument(node.node(), key, decl);
            }

            if (returnExpr == null || !hasFact(key, returnExpr) || state.isError())
                continue;
            updater.trackReturnValue(returnExpr, key, decl);
        }

        return this;
    }

    public List<MachineVariable> keysFor(ProgramNode ast) {
        // Collects every key whose set holds the node, in binding iteration order.
        WrappedNode wrapped = WrappedNode.wrap(ast);
        List<MachineVariable> keys = new ArrayList<>();
        for (Map.Entry<MachineVariable, BoundNodeSet> entry : bindings) {
            if (entry.getValue().contains(wrapped))
                keys.add(entry.getKey());
        }
        return keys;
    }

    private boolean matchesAny(ProgramNode ast) {
        // True when the node is bound under any key; a null node is never bound.
        if (ast == null)
            return false;
        WrappedNode node = WrappedNode.wrap(ast);
        for (BoundNodeSet states : bindings.values()) {
            if (states.contains(node))
                return true;
        }
        return false;
    }

    private int countActive() {
        // Counts keys whose binding set is non-empty; dedupe merges only when this is exactly one.
        int i = 0;
        for (BoundNodeSet c : bindings.values()) {
            if (!c.isEmpty()) {
                i++;
            }
        }
        return i;
    }

    private Map.Entry<MachineVariable, BoundNodeSet> firstActiveEntry() {
        // Returns the first key with a non-empty set; dedupe calls this only after countActive
        // found one.
        for (Map.Entry<MachineVariable, BoundNodeSet> c : bindings) {
            if (!c.getValue().isEmpty()) {
                return c;
            }
        }
        assert false : "No values found in binding map";
        return null;
    }

    @Nullable
    private PathRange cloneTrace() {
        if (trace == null)
            return null;
        return new PathRange(trace.getEnd());
    }

    @Nullable
    public PathRange getTrace() {
        return trace;
    }

}
