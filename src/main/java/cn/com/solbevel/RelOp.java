/*
 * Each operator is evaluated on two longs through holds and prints as its symbol. flip gives its
 * mirrored form and negate its complement.
 */
package cn.com.solbevel;

/**
 * The two-place relation symbols of a {@link Relation}.
 */
public enum RelOp {
    EQ("=="), NE("!="), LT("<"), LE("<="), GT(">"), GE(">=");

    private final String symbol;

    RelOp(String symbol) {
        this.symbol = symbol;
    }

    public boolean holds(long a, long b) {
        switch (this) {
            case EQ:
                return a == b;
            case NE:
                return a != b;
            case LT:
                return a < b;
            case LE:
                return a <= b;
            case GT:
                return a > b;
            // GE is the only constant left for default, so this branch computes a >= b.
            default:
                return a >= b;
        }
    }

    /**
     * The operator that holds with the arguments swapped, or both negated: a &lt; b as b &gt; a.
     */
    public RelOp flip() {
        switch (this) {
            case LT:
                return GT;
            case LE:
                return GE;
            case GT:
                return LT;
            case GE:
                return LE;
            default:
                // EQ and NE are symmetric, so flip returns them unchanged.
                return this;
        }
    }

    /**
     * The operator that holds exactly when this one does not.
     */
    public RelOp negate() {
        switch (this) {
            case EQ:
                return NE;
            case NE:
                return EQ;
            case LT:
                return GE;
            case LE:
                return GT;
            case GT:
                return LE;
            default:
                // Only GE reaches this branch, and its complement is LT; for example, 3 >= 5 is
                // false and 3 < 5 is true.
                return LT;
        }
    }

    @Override
    public String toString() {
        return symbol;
    }
}
