/*
 * Extends StateEdge with a matcher and a path that may be filled later. transfer passes the
 * branch, the state and this edge to the matcher and returns whatever it gives, which may be null.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A transition that the control-flow analysis generates for a state machine, rather than reads
 * from its rule: from source to target where the matcher matches. It is stored per function under
 * its machine's rule name, and carries the path on which it was generated.
 */
public class GeneratedRuleNode extends StateEdge implements NamedItem {
    private final BaseExpression matcher;
    /**
     * Not final, because mergeInfo may set it once while it is still null.
     */
    private PathPoint path;

    public GeneratedRuleNode(@NotNull MachineState source, @NotNull MachineState target, BaseExpression matcher, PathPoint path) {
        super(source, target);
        this.matcher = matcher;
        this.path = path;
    }

    public PathPoint getInfo() {
        return path;
    }

    /**
     * The same edge generated again: it keeps the path it was first generated on.
     */
    public void mergeInfo(PathPoint info) {
        if (path == null) {
            path = info;
        }
    }

    @Override
    @Nullable
    public FlowState transfer(Branch input, FlowState state) {
        return this.matcher.match(input, state, this);
    }

    /**
     * A generated transition reports nothing itself.
     */
    @Override
    @Nullable
    public LoadedRule getOutcome() {
        return null;
    }

    @Override
    @NotNull
    protected String describeBody() {
        // Eight spaces of indent before the matcher's description, one line per edge.
        return "        " + this.matcher.describe() + "\n";
    }

    @Override
    public String name() {
        // The name comes from getFunction() of the base type, not from the matcher or the states.
        return getFunction().getName();
    }

    /**
     * By source state, target state, then matcher.
     */
    public int compareToItem(GeneratedRuleNode other) {
        int c = this.source.getName().compareTo(other.source.getName());
        if (c == 0) {
            c = this.target.getName().compareTo(other.target.getName());
        }
        return c != 0 ? c : this.matcher.compareTo(other.matcher);
    }
}
