/*
 * Pattern element that matches any node, binds no machine variables and always reports
 * ELLIPSIS_RESULT as the printed match. All instances are interchangeable: equals, hashCode and
 * compareTo depend only on the class.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * The "..." at the end of a call pattern's arguments: it stands for all remaining arguments, any
 * number of them, whatever they are.
 */
public class UnknownEndMarker extends BaseExpression {

    /** What the matched remaining arguments print as. */
    public static final Printable ELLIPSIS_RESULT = new Constant("...");

    @Override
    public NodeKind getKind() {
        return NodeKind.UNKNOWN;
    }

    @Override
    @NotNull
    public PersistentSet<MachineVariable> getCandidates() {
        return PersistentSet.empty();
    }

    /**
     * Any node matches.
     */
    @Override
    protected Printable matchNode(ProgramNode node, MatchState state) {
        return ELLIPSIS_RESULT;
    }

    @Override
    public String describe() {
        return "...";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnknownEndMarker;
    }

    @Override
    public int hashCode() {
        return UnknownEndMarker.class.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // Orders by class name, so two markers compare as 0, in line with equals; a null argument
        // throws NullPointerException.
        return getClass().getName().compareTo(o.getClass().getName());
    }
}
