/*
 * Matches assignment and single-child-block statements that are not tool-generated, and wraps the
 * matched node in an ExprPart. Assignments whose target is a built-in field or a named variable
 * are rejected. It binds no candidate variables. Equality and ordering look only at the class, so
 * all instances are interchangeable.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class ValueUsePattern extends MatcherBase {
    @Override
    public NodeKind getKind() {
        return NodeKind.UNKNOWN;
    }

    @Override
    public Printable matchNode(ProgramNode node, MatchState state) {
        if (!(node instanceof Statement)) {
            return null;
        }

        Statement stmt = (Statement) node;
        if (stmt.isToolGenerated()) {
            return null;
        }

        // Only assignments and single-child blocks are matched
        if (
                !(stmt instanceof Assignment)
                        && !(stmt instanceof SingleChildBlock)
        ) {
            return null;
        }

        // Skip assignments to built-in fields and named variables
        if (stmt instanceof Assignment) {
            Expression lhs = ((Assignment) stmt).getTarget();
            // Targets that are neither a field access nor a variable node are accepted without
            // further checks.
            if (lhs instanceof FieldAccessExpr) {
                if (((FieldAccessExpr) lhs).getField().isBuiltIn())
                    return null;
            } else if (lhs instanceof VarNode) {
                if (((VarNode) lhs).isNamedVar()) {
                    return null;
                }
            }
        }
        // The whole statement node is wrapped, not just its target.
        return new ExprPart(node);
    }

    /**
     * Repeats the checks in matchNode and ignores the call graph. The two must be changed together.
     */
    public Printable matchWithContext(ProgramNode node, MatchState state, CallGraph callgraph) {
        if (!(node instanceof Statement)) {
            return null;
        }

        Statement stmt = (Statement) node;
        if (stmt.isToolGenerated()) {
            return null;
        }

        // Only assignments and single-child blocks are matched
        if (
                !(stmt instanceof Assignment)
                        && !(stmt instanceof SingleChildBlock)
        ) {
            return null;
        }

        if (stmt instanceof Assignment) {
            Expression lhs = ((Assignment) stmt).getTarget();
            if (lhs instanceof FieldAccessExpr) {
                if (((FieldAccessExpr) lhs).getField().isBuiltIn())
                    return null;
            } else if (lhs instanceof VarNode) {
                if (((VarNode) lhs).isNamedVar()) {
                    return null;
                }
            }
        }
        return new ExprPart(node);
    }

    @Override
    public String describe() {
        return "?";
    }

    @Override
    protected boolean isSameAs(MatcherBase r) {
        // Any two instances count as the same matcher, since the pattern holds no fields.
        return r instanceof ValueUsePattern;
    }

    /**
     * Between two instances of this class the result is always 0, so sorted collections treat them
     * all as equal.
     */
    public int compareKinds(TransitionMatcher other) {
        return getClass().getName().compareTo(other.getClass().getName());
    }

    @Override
    public @NotNull PersistentSet<MachineVariable> getCandidates() {
        return PersistentSet.empty();
    }

    @Override
    public int compareTo(Object other) {
        // Casts to TransitionMatcher, so comparing against any other type throws
        // ClassCastException.
        return compareKinds((TransitionMatcher) other);
    }
}
