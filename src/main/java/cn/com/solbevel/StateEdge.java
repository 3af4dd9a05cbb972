/*
 * Models a directed edge between two MachineState objects. Subclasses decide how a FlowState
 * crosses the edge, which rule it yields and how its body prints. This class fixes the endpoints,
 * the printed layout and the identity by endpoints, and getFunction reaches the rule through the
 * source state's machine.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The endpoints are set once, at construction.
 */
public abstract class StateEdge {
    @NotNull
    protected final MachineState source;
    @NotNull
    protected final MachineState target;

    protected StateEdge(@NotNull MachineState source, @NotNull MachineState target) {
        this.source = source;
        this.target = target;
    }

    /**
     * Transfers state to the target of the edge.
     */
    @Nullable
    public abstract FlowState transfer(Branch input, FlowState state);

    /**
     * May be null when the edge yields no rule.
     */
    @Nullable
    public abstract LoadedRule getOutcome();

    public MethodSetRule getFunction() {
        return source.getMachine().getRule();
    }

    @NotNull
    public MachineState getSource() {
        return source;
    }

    @NotNull
    public MachineState getTarget() {
        return target;
    }


    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("    ");
        // Generated edges are tagged in the printed form.
        if (this instanceof GeneratedRuleNode) {
            b.append("[Generated] ");
        }
        // For example, states A and B print as four spaces and A -> B {, then a newline, the body,
        // four spaces with }, and a final newline.
        b.append(source.getName()).append(" -> ").append(target.getName()).append(" {\n");
        b.append(describeBody());
        b.append("    }\n");
        return b.toString();
    }

    /**
     * toString appends this text unchanged before the closing line, so any trailing newline must
     * come from here.
     */
    @NotNull
    protected abstract String describeBody();

    /**
     * Equality uses only the endpoints. Edges of different subclasses or bodies with the same
     * endpoints are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof StateEdge)) return false;
        StateEdge other = (StateEdge) object;
        return CompareUtils.isEqual(source, other.source)
                && CompareUtils.isEqual(target, other.target);
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so A -> B and B -> A share a hash, and a self-loop hashes to 0.
        return source.hashCode() ^ target.hashCode();
    }

    /**
     * Returns <code>true</code> if the source and the target are distinct.
     */
    public boolean isDifferentEndpoints() {
        // Compares references, not equals.
        return source != target;
    }
}
