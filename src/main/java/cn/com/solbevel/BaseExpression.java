package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

/**
 * Represents an expression for matching against source code
 */
public abstract class BaseExpression extends TransitionMatcher {

    /**
     * Read once when the class loads; later changes to the flag are not seen.
     */
    static boolean printDescent = DebugFlag.PRINT_DESCENT.isEnabled();

    /**
     * One visitor per expression, bound to this matcher.
     */
    private final MatchVisitor visitor = new MatchVisitor(this);
    private boolean enabled;

    protected BaseExpression() {super();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Only normal scopes are walked. The visitor signals the first match by throwing
     * MatchFoundException, which ends the walk early. A walk that finishes without a throw means
     * no match.
     */
    @Override
    @Nullable
    public FlowState match(Branch branch, MatchState state) {
        if (!(branch instanceof NormalScope)) return null;
        final NormalScope normal = (NormalScope)branch;
        assert normal.getNode() != null;
        try {
            normal.getNode().accept(visitor, state);
            return null;
        }
        catch (MatchFoundException ae) {
            logMessage("Matched", state.getTrace());
            return ae.getResult();
        }
    }

    /**
     * Performs an attempt to match this node against a program node.
     *
     * Returns null if match not successful, otherwise the value derived from
     * matching
     */
    protected abstract Printable matchNode(ProgramNode node, MatchState state);

    protected static void logMessage(String message, FunctionControlFlowAnalyzer debug) {
        debug.log(DebugFlag.PRINT_DESCENT, message);
    }
}

// End BaseExpression.java
