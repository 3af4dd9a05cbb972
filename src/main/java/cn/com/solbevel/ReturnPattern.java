/*
 * Matches terminal statements. Without a value pattern any terminal statement matches and renders
 * as a fixed label; with one, the statement's linked node must match it and the result is wrapped
 * in ReturnPrinter. Candidates, equality, hashing and ordering all follow the value pattern,
 * treating a null value as its own case.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a 返回 statement, optionally with a matched value
 *
 */
public class ReturnPattern extends BaseExpression {

    /**
     * Shared label returned for every match of a pattern without a value.
     */
    private static final Printable RETURN_LABEL = new Constant("返回");

    private final BaseExpression value;

    public ReturnPattern(BaseExpression value) {
        this.value = value;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.RETURN;
    }

    public BaseExpression getValue() {
        return value;
    }

    @Override
    @NotNull
    public PersistentSet<MachineVariable> getCandidates() {
        return value != null ? value.getCandidates() : PersistentSet.empty();
    }

    @Override
    protected Printable matchNode(ProgramNode node, MatchState state) {
        if (!(node instanceof TerminalStatement)) return null;
        final TerminalStatement statement = (TerminalStatement)node;
        if (value == null) {
            return RETURN_LABEL;
        }
        Printable printable;
        // The value pattern is matched against the linked node, not the statement itself; failure
        // there means the whole return fails.
        if ((printable = value.matchNode(statement.getLinkedNode(), state)) != null) {
            return new ReturnPrinter(printable);
        }
        return null;
    }

    @Override
    public String describe() {
        // Gives "return" alone, or "return " followed by the value's description.
        String part = "";
        if (value != null) {
            part = " " + value.describe();
        }
        return "return" + part;
    }

    @Override
    public boolean equals(Object o) {
        return this == o ||
            o instanceof ReturnPattern &&
            CompareUtils.equal((Object)value,
                                        (Object)((ReturnPattern )o).value);
    }

    @Override
    public int hashCode() {
        return new HashBuilder(17, 27).append(value)
                                    .getHash();
    }

    public int compareWith(TransitionMatcher o) {
        final int diff = getClass().getName().compareTo(o.getClass().getName());
        if (diff != 0) {
            return diff;
        }

        final ReturnPattern that = (ReturnPattern)o;
        // A pattern without a value sorts before one with a value
        if (value == null || that.value == null) {
            // e.g. null against null gives 0, null against a value gives -1, a value against null
            // gives 1.
            return value == that.value ? 0 : (value == null ? -1 : 1);
        }
        return value.compareTo(that.value);
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }

}

// End ReturnPattern.java
