/*
 * Records a FlowState's path as a chain of points, each linked back to the one before it.
 * forkState, withAdd, withRemove and withReturn each build a TraceNode and pass it to next. next
 * gives the new point the same root context and entry, and drops a step identical to the last one
 * in the same state. collectSteps walks the links back to the first step and reverses them for the
 * report.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a FlowState stands on its control-flow path: the state the path began in (its root
 * context), the state it is in now, and the steps recorded so far, each point linked to the one
 * before it. Immutable: every with and fork method returns a new point with one more step, or this
 * when the step would repeat the last one. A step's label is the message its state gives for it
 * (see MessageTemplate); a transition without one shows what the matcher matched. A step without a
 * label only records where a binding was added, dropped or returned, and the report leaves it out.
 */
public class PathPoint {
    private final MachineState rootContext;
    private final MachineState context;
    /** Where the path entered its function, or null. */
    private final AbstractSourceLocation entry;
    private final PathPoint previous;
    private final TraceNode step;
    private final FunctionDescriptor method;

    public PathPoint(MachineState state, AbstractSourceLocation location) {
        // Both contexts start as state, so the first forkState from here passes true for the
        // context == rootContext flag.
        this(state, state, location, null, null, null);
    }

    private PathPoint(MachineState rootContext, MachineState context, AbstractSourceLocation entry, PathPoint previous,
                      TraceNode step, FunctionDescriptor method) {
        this.rootContext = rootContext;
        this.context = context;
        this.entry = entry;
        this.previous = previous;
        this.step = step;
        this.method = method;
    }

    public MachineState getRootContext() {
        return rootContext;
    }

    public MachineState getContext() {
        return context;
    }

    /** The function the path runs in; null until a step is recorded. */
    public FunctionDescriptor getMethod() {
        return method;
    }

    /**
     * The machine moves to newState at location. A step that leaves the root context is a pivot. A
     * transition generated from a callee's path carries that path as its subtree.
     */
    public PathPoint forkState(ProgramNode location, FlowState state, MachineState newState, Branch branch,
                               TransitionMatcher transition, Language target, MethodSetRule rule, String desc,
                               StateEdge edgeRule) {
        // The branch's location wins; the node's own location is used only when the branch has
        // none.
        AbstractSourceLocation position = branch.getLocation();
        if (position == null) {
            position = location.getLocation();
        }
        PathTrace subTree = null;
        if (edgeRule instanceof GeneratedRuleNode) {
            subTree = new PathTrace(((GeneratedRuleNode) edgeRule).getInfo());
        }
        // Label choice: the new state's ENTER message if one is bound, else desc, else the state's
        // name; with no message and a null desc the label is newState.getName().
        MessageTemplate message = newState.bindTo(PathPointKind.ENTER, null);
        String label = message != null ? message.format(state, location)
                : desc != null ? desc : newState.getName();
        // The pivot flag compares the context before the move, so it marks a step taken while
        // still in the root context.
        return next(state, newState, new TraceNode(label, position, location,
                state.getMachine().getFunction(), subTree, context == rootContext, target));
    }

    /** The node is bound to the event. */
    public PathPoint withAdd(ProgramNode location, FlowState state, MachineVariable param) {
        // The context stays as it is; the label comes from the current context's ADD message, or
        // is empty.
        return next(state, context, new TraceNode(label(PathPointKind.ADD, param, state, location),
                location.getLocation(), location, state.getMachine().getFunction(), null, false, null));
    }

    /** The node's binding to the event ends at location. */
    public PathPoint withRemove(ProgramNode node, FlowState state, MachineVariable param, AbstractSourceLocation location) {
        // Unlike withAdd, the step's position is the given location, not the node's own.
        return next(state, context, new TraceNode(label(PathPointKind.REMOVE, param, state, node),
                location, node, state.getMachine().getFunction(), null, false, null));
    }

    /** A return that matters to the path: one before the end of its block, or of a bound node. */
    public PathPoint withReturn(TerminalStatement statement, FlowState state, boolean atEndOfBlock) {
        if (!atEndOfBlock) {
            return this;
        }
        return next(state, context, new TraceNode("", statement.getLocation(), statement,
                state.getMachine().getFunction(), null, false, null));
    }

    private String label(PathPointKind kind, MachineVariable param, FlowState state, ProgramNode node) {
        // The message comes from the current context, so labels for added and removed bindings
        // depend on the state the path is in.
        MessageTemplate message = context.bindTo(kind, param);
        return message == null ? "" : message.format(state, node);
    }

    private PathPoint next(FlowState state, MachineState newContext, TraceNode newStep) {
        // A step is dropped only for the same context, an equal step and the very same
        // lastConstraint object; the first step always goes in because step is null.
        if (newContext == context && step != null && step.equals(newStep)
                && step.lastConstraint() == newStep.lastConstraint()) {
            return this;
        }
        // The method comes from the state's machine, so getMethod reports the function of the
        // latest step.
        return new PathPoint(rootContext, newContext, entry, this, newStep, state.getMachine().getFunction());
    }

    /** The steps from the first to this point's, led by an unlabelled step at the entry if any. */
    List<TraceNode> collectSteps() {
        List<TraceNode> steps = new ArrayList<>();
        PathPoint p = this;
        // Only the starting point has a null step, so the loop leaves p at the start of the path.
        for (; p.step != null; p = p.previous) {
            steps.add(p.step);
        }
        if (p.entry != null) {
            // The entry step uses this point's method, since the starting point's method is null.
            steps.add(new TraceNode("", p.entry, null, method, null, false, null));
        }
        // Steps were gathered newest first, so reversing puts the entry and the first step at the
        // front.
        Collections.reverse(steps);
        return steps;
    }
}
