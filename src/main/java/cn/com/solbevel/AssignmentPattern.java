/*
 * Matches assignment nodes by running the right-hand pattern against the assigned value and then
 * the left-hand pattern against the target, both with one MatchState, and wraps the two results in
 * an AssignmentExpression. A failed side logs a message with the state's trace and yields null.
 * Ordering compares class names first and then the two sides in turn. The candidate variables are
 * the union of those of both sides.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * 赋值语句的模式
 */
public class AssignmentPattern extends MatcherBase {
    private BaseExpression lhs;
    private BaseExpression rhs;

    public AssignmentPattern(BaseExpression lhs, BaseExpression rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.ASSIGNMENT;
    }

    public BaseExpression getRhs() {
        return rhs;
    }

    @Override
    public @NotNull PersistentSet<MachineVariable> getCandidates() {
        return lhs.getCandidates().union(rhs.getCandidates());
    }

    @Override
    public Printable matchNode(ProgramNode node, MatchState state) {
        // node必须为Assignment
        if (!(node instanceof Assignment)) {
            return null;
        }
        Assignment stmt = (Assignment) node;
        // The value is matched before the target, so on a value mismatch the target pattern is
        // never tried.
        Printable r1 = rhs.matchNode(stmt.getValue(), state);
        if (r1 == null) {
            BaseExpression.logMessage("rhs mismatch", state.getTrace());
            return null;
        }
        Printable r0 = lhs.matchNode(stmt.getTarget(), state);
        if (r0 == null) {
            BaseExpression.logMessage("lhs mismatch", state.getTrace());
            return null;
        }
        return new AssignmentExpression(r0, r1);
    }

    @Override
    protected boolean isSameAs(MatcherBase r) {
        // CompareUtils without a check, so an argument of another class throws ClassCastException.
        AssignmentPattern other = (AssignmentPattern) r;
        return lhs.equals(other.lhs) && rhs.equals(other.rhs);
    }

    @Override
    public String describe() {
        return lhs.describe() + " = " + rhs.describe();
    }

    /**
     * 依次按类名、lhs、rhs比较
     */
    public int compareKinds(TransitionMatcher other) {
        int r = getClass().getName().compareTo(other.getClass().getName());
        if (r != 0) return r;
        // Reached only when both class names are equal, which is what lets this cast succeed.
        AssignmentPattern u = (AssignmentPattern) other;
        r = lhs.compareTo(u.lhs);
        if (r != 0) return r;
        return rhs.compareTo(u.rhs);
    }

    @Override
    public int compareTo(Object other) {
        return compareKinds((TransitionMatcher) other);
    }
}
