package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

/**
 * An action performed on a trace, derived from a matched node
 */
public abstract class Operation extends TransitionMatcher {

    @Override
    public NodeKind getKind() {
        return NodeKind.UNKNOWN;
    }

    /**
     * Only escape branches are considered. A null text from extractText means no match; otherwise
     * the text labels the derived state.
     */
    @Override
    @Nullable
    public final FlowState match(Branch branch, MatchState state) {
        if (!branch.isEscape()) return null;
        final String op = extractText(branch, state);
        if (op != null) return state.derive(this, branch.getNode(), branch, op);
        return null;
    }

    protected abstract String extractText(Branch branch, MatchState state);

}

// End Operation.java
