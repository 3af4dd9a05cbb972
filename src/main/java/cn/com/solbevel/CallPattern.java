/*
 * Matches any ResolvedType node and returns the shared WILDCARD constant, unless one of the
 * optional argument patterns also matches that node. Built with no list, it accepts every
 * ResolvedType, and matchWithContext ignores the list entirely. All instances count as the same by
 * class, and none has candidate variables.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CallPattern extends MatcherBase {

    // 匹配任意节点
    protected final static Printable WILDCARD = new Constant("*");

    /**
     * Null when built with the no-argument constructor; matchNode checks for null before
     * iterating.
     */
    private final List<BoolPattern> argPatterns;

    public CallPattern() {
        this.argPatterns = null;
    }

    public CallPattern(List<BoolPattern> args) {
        this.argPatterns = args;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.UNKNOWN;
    }

    @Override
    public @NotNull PersistentSet<MachineVariable> getCandidates() {
        return PersistentSet.empty();
    }

    @Override
    public Printable matchNode(ProgramNode node, MatchState state) {
        if (!(node instanceof ResolvedType)) {
            return null;
        }

        if (argPatterns != null) {
            // 任一模式匹配成功则不匹配
            for (BoolPattern pattern : argPatterns) {
                if (pattern.matchNode(node, state) != null) {
                    return null;
                }
            }
        }
        return WILDCARD;
    }

    /**
     * Ignores both the call graph and the argument patterns, so it accepts some nodes that
     * matchNode rejects.
     */
    public Printable matchWithContext(ProgramNode node, MatchState state, CallGraph callgraph) {
        if (!(node instanceof ResolvedType)) {
            return null;
        }
        return WILDCARD;
    }

    @Override
    public String describe() {
        return "?";
    }

    @Override
    protected boolean isSameAs(MatcherBase r) {
        return r instanceof CallPattern;
    }

    public int compareKinds(TransitionMatcher other) {
        return getClass().getName().compareTo(other.getClass().getName());
    }

    @Override
    public int compareTo(Object other) {
        return compareKinds((TransitionMatcher) other);
    }
}
