/*
 * Holds one path found for a stateful rule and answers what the report asks of a finding. The
 * function comes from the last step, the shown location from the pivot step, the variable from the
 * pivot's target, the cost from the rule weight, and the ordering from rule, pivot location and
 * size. Pivot lookups scan for the first flagged step and fall back to the last step. Step
 * counting and file collection recurse into subtrees. Every derived value is computed from the
 * current path, so replacing it with setPath changes them all.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A finding of the control-flow (stateful) analysis: a path on which the machine of a rule reached
 * an error state. ControlFlowAnalyzer groups the paths into ControlFlowTrace by pivot, rule and
 * target. The pivot is the first step that leaves the state the path began in.
 */
public class ControlFlowStateFinding extends IdentifiedSymbol implements EndpointConstraints {

    /** What the printers show for an expression without a name; the report drops it. */
    public static final String inlineLabel = "<inline expression>";

    private final MethodSetRule rule;
    /**
     * Not final. Each getter below reads the current trace, so setPath moves the pivot, function
     * and locations at once.
     */
    private PathTrace path;

    public ControlFlowStateFinding(MethodSetRule rule, PathTrace path) {
        this.rule = rule;
        this.path = path;
    }

    public MethodSetRule getRule() {
        return rule;
    }

    public PathTrace getPath() {
        return path;
    }

    public void setPath(PathTrace path) {
        this.path = path;
    }

    /** Of two traces of the same finding, the one with fewer steps; the first on a tie. */
    public static PathTrace choosePreferred(PathTrace first, PathTrace second) {
        // For example, 4 steps against 3 gives the second trace, and 3 against 3 keeps the first.
        return second.getSteps().size() < first.getSteps().size() ? second : first;
    }

    /** The index of the first pivot step, or -1. */
    public static int findPivotIndex(PathTrace path) {
        List<TraceNode> steps = path.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).pivot) {
                return i;
            }
        }
        return -1;
    }

    public int getPivotIndex() {
        return findPivotIndex(path);
    }

    /** The pivot step, or the last step of a path without one. */
    public TraceNode getPivot() {
        int i = getPivotIndex();
        // Needs a non-empty path, since with no steps the fallback index would be -1.
        return path.getSteps().get(i == -1 ? path.getSteps().size() - 1 : i);
    }

    /** Appends what identifies a step: its function, label, node and target. */
    public static void appendTransition(StringBuilder b, TraceNode node, Language target) {
        // Each part is prefixed by a colon, so every step adds four fields. A null target leaves
        // the last field empty, as in ":f:label:node:".
        b.append(':').append(printExpression(node.getSource()));
        b.append(':').append(node.getLabel());
        b.append(':').append(printNode(node.lastConstraint()));
        b.append(':').append(target == null ? "" : target.getName());
    }

    /** Registers the path under a digest of its rule and steps, and logs it. */
    public void dump() {
        StringBuilder b = new StringBuilder(rule.getId());
        for (TraceNode step : path.getSteps()) {
            appendTransition(b, step, step.target);
        }
        // The string starts with the rule id, so identical steps under two rules give two
        // different strings.
        registerDigest(this, b.toString());
        ProjectLogger.finest("controlflow " + getIid() + " " + rule.getId() + " " + path);
    }

    /** A path in a function that never returns normally is no finding. */
    public boolean isSafe() {
        return Checks.isSafe(getMethod());
    }

    public String getInstanceId() {
        return getIid();
    }

    /** Every path that reached the error state counts: nothing on it is judged unreachable. */
    public boolean isFeasible() {
        return true;
    }

    /** The number of steps, those of the subtrees included. */
    public int getStepCount() {
        return countSteps(path);
    }

    private static int countSteps(PathTrace trace) {
        int n = 0;
        for (TraceNode step : trace.getSteps()) {
            // For example, three steps where the second has a two-step subtree count as 1 + (1 +
            // 2) + 1 = 5.
            n += 1 + (step.getSubTree() == null ? 0 : countSteps(step.getSubTree()));
        }
        return n;
    }

    /** The function the path was found in. */
    public FunctionDescriptor getMethod() {
        // getSymbol, currentFunction, getHashObj and isSafe all use this last-step function.
        return path.getSteps().get(path.getSteps().size() - 1).getSource();
    }

    /** The function of the innermost pivot, following the pivots into the subtrees. */
    public FunctionDescriptor firstFunction() {
        TraceNode node = getPivot();
        // The walk descends only while the subtree has a pivot. A subtree without one stops the
        // walk at the current node rather than at its last step.
        while (node.getSubTree() != null && findPivotIndex(node.getSubTree()) != -1) {
            node = node.getSubTree().getSteps().get(findPivotIndex(node.getSubTree()));
        }
        return node.getSource();
    }

    public Language currentFunction() {
        return getMethod();
    }

    @Override
    public AbstractSourceLocation firstConstraint() {
        return path.getSteps().get(0).getPosition();
    }

    @Override
    public AbstractSourceLocation lastConstraint() {
        return path.getSteps().get(path.getSteps().size() - 1).getPosition();
    }

    @Override
    public RuleDescriptor getDeclaration() {
        return rule;
    }

    @Override
    @NotNull
    public String getKind() {
        return "controlflow";
    }

    @Override
    public HashObject getHashObj() {
        // The hash object takes only the function and the rule, not the path itself.
        return new HashObject(null, getMethod(), rule);
    }

    @Override
    public AbstractSourceLocation getSourceFile() {
        return getPivot().getPosition();
    }

    @Override
    public Language getSymbol() {
        return getMethod();
    }

    /** The variable the pivot is about. */
    @Override
    public Language getOuterSymbol() {
        return getPivot().target;
    }

    @Override
    public float getCost() {
        return rule.getWeight();
    }

    @Override
    protected void collectFiles(Collection<AbstractSourceLocation> files) {
        collectFiles(path, files);
    }

    private static void collectFiles(PathTrace trace, Collection<AbstractSourceLocation> files) {
        for (TraceNode step : trace.getSteps()) {
            // Steps without a position are skipped. Positions inside a subtree are added after
            // their step's own position.
            if (step.getPosition() != null) {
                files.add(step.getPosition());
            }
            if (step.getSubTree() != null) {
                collectFiles(step.getSubTree(), files);
            }
        }
    }

    /** After the class: by rule id, location of the pivot, then number of steps. */
    @Override
    public int compareIdentity(@NotNull IdentifiedSymbol s) {
        int i = super.compareIdentity(s);
        // Once the superclass reports equal, s == this returns 0 and skips the cast and the field
        // comparisons.
        if (i != 0 || s == this) {
            return i;
        }
        ControlFlowStateFinding other = (ControlFlowStateFinding) s;
        i = rule.getId().compareTo(other.rule.getId());
        if (i == 0) {
            i = getSourceFile().compareLocation(other.getSourceFile());
        }
        // When rule and pivot location are equal, the finding with fewer steps sorts first.
        return i != 0 ? i : getStepCount() - other.getStepCount();
    }
}
