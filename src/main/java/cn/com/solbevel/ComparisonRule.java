/*
 * Matches a relational operator expression in which the variable rule matches one operand and the
 * other rule matches the other, in either order. The result is a ComparisonPrinter with the
 * variable's part first. A NOT node is looked through to its operand. Equality, hashing and
 * ordering all rest on the two rules.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Compares a variable with another expression. Not a matcher by itself.
 */
public class ComparisonRule extends BaseExpression {
    private final VariableRule left;
    private final BaseExpression right;

    public ComparisonRule(VariableRule left, BaseExpression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public NodeKind getKind() {
        return NodeKind.COMPARISON;
    }

    @NotNull
    @Override
    public PersistentSet<MachineVariable> getCandidates() {
        return left.getCandidates().plusAll(right.getCandidates());
    }

    @Override
    protected Printable matchNode(ProgramNode ks, MatchState bc) {
        // A node must be both a ResolvedType and an OperatorExpression. Anything else fails.
        if (!(ks instanceof ResolvedType)) {
            return null;
        }

        if (!(ks instanceof OperatorExpression)) {
            return null;
        } else {
            OperatorExpression bi = (OperatorExpression) ks;
            Printable left1;
            Printable right1;

            switch (bi.getSymbol()) {
                case EQUAL:
                case NOT_EQUAL:
                case LESS_THAN:
                case GREATER_THAN:
                case LESS_THAN_EQUAL:
                case GREATER_THAN_EQUAL:
                    // When the other side is a CallPattern, only the variable is matched, first on
                    // the operand and then on the alternate. The other side is printed as the
                    // wildcard without being matched.
                    if (right instanceof CallPattern) {
                        if ((right1 = this.left.matchNode(bi.getOperand(), bc)) != null
                                || (right1 = this.left.matchNode(bi.getAlternate(), bc)) != null) {

                            return new ComparisonPrinter(right1, CallPattern.WILDCARD);

                        } else {
                            return null;
                        }

                    } else if ((right1 = this.right.matchNode(bi.getAlternate(), bc)) != null) {

                        // Forward order: the other rule matched the alternate, so the variable
                        // must match the operand.
                        if ((left1 = this.left.matchNode(bi.getOperand(), bc)) != null) {

                            return new ComparisonPrinter(left1, right1);

                        } else {
                            return null;
                        }

                    } else if ((left1 = this.right.matchNode(bi.getOperand(), bc)) == null) {

                        // The other rule fits neither side, so no match is possible.
                        return null;

                    } else if ((right1 = this.left.matchNode(bi.getAlternate(), bc)) != null) {

                        // Reversed order: right1 now holds the variable's part and left1 the other
                        // side's, so the variable part still prints first.
                        return new ComparisonPrinter(right1, left1);

                    } else {
                        return null;
                    }
                case NOT:
                    // Recurses on the operand, so "!(x == y)" matches and prints like "x == y".
                    // The operand must itself pass the type checks above.
                    return this.matchNode(bi.getOperand(), bc);
                default:
                    return null;
            }
        }
    }

    @Override
    public String describe() {
        return new StringBuilder().append("#compare(").append(left.describe())
                .append(", ")
                .append(right.describe()).append(")").toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ComparisonRule)) return false;

        ComparisonRule that = (ComparisonRule) o;
        return CompareUtils.equal((Object) this.left, (Object) that.left)
                && CompareUtils.equal((Object) this.right, (Object) that.right);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal rules hash alike.
        return new HashBuilder(13, 23)
                .append(this.left)
                .append(this.right)
                .getHash();
    }

    /**
     * Orders by class name, then by the variable rule's own order, then by the other rule.
     */
    public int compareWith(TransitionMatcher ak) {
        int tmp = getClass().getName().compareTo(ak.getClass().getName());
        if (tmp != 0) {
            return tmp;
        }

        ComparisonRule cr = (ComparisonRule) ak;
        tmp = this.left.compareWith(cr.left);
        if (tmp != 0) {
            return tmp;
        }

        return this.right.compareTo(cr.right);
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((TransitionMatcher) o);
    }
}
