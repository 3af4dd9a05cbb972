/*
 * Snapshots the steps an end point collects into a read-only list and defines equality on just two
 * of them. Those two are the pivot step that ControlFlowStateFinding locates and the final step.
 * Traces that differ only in the steps between them therefore collapse into one entry in
 * hash-based collections.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The steps of a control-flow path, in order, as the path point it ends in recorded them. Two
 * traces are the same finding when they have the same pivot step and the same last step; the
 * steps between may differ.
 */
public class PathTrace {
    private final List<TraceNode> steps;

    public PathTrace(PathPoint endPoint) {
        // The list is wrapped read-only, so callers of getSteps cannot change what equals and
        // hashCode read through it.
        this.steps = Collections.unmodifiableList(endPoint.collectSteps());
    }

    public List<TraceNode> getSteps() {
        return steps;
    }

    private TraceNode pivot() {
        int i = ControlFlowStateFinding.findPivotIndex(this);
        // When findPivotIndex returns -1 the pivot is null, and two such traces are then told
        // apart by their last step alone.
        return i == -1 ? null : steps.get(i);
    }

    private TraceNode last() {
        // An empty trace has no last step and gives null here.
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathTrace)) return false;
        PathTrace other = (PathTrace) o;
        return Objects.equals(pivot(), other.pivot()) && Objects.equals(last(), other.last());
    }

    @Override
    public int hashCode() {
        return Objects.hash(pivot(), last());
    }

    @Override
    public String toString() {
        return steps.toString();
    }
}
