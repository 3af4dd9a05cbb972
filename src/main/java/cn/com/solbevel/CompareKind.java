/*
 * Pairs each comparison kind with its written symbol and an operator pair, and maps each kind to
 * the kind seen when the operands are swapped.
 */
package cn.com.solbevel;

/**
 * The comparison an IfBlockPattern looks for. The primary operator is the comparison itself and
 * the secondary one its inverse; negated gives the kind seen with the operands swapped.
 */
public enum CompareKind {
    EQUAL("==", Operator.EQUAL, Operator.NOT_EQUAL),
    LESS_THAN("<", Operator.LESS_THAN, Operator.GREATER_THAN_EQUAL),
    GREATER_THAN(">", Operator.GREATER_THAN, Operator.LESS_THAN_EQUAL);

    /** The operator as written, for descriptions. */
    final String symbol;
    final Operator primaryOp;
    final Operator secondaryOp;

    CompareKind(String symbol, Operator primaryOp, Operator secondaryOp) {
        this.symbol = symbol;
        this.primaryOp = primaryOp;
        this.secondaryOp = secondaryOp;
    }

    /** True when swapping the operands keeps the kind, as for EQUAL. */
    public boolean isSymmetric() {
        return negated() == this;
    }

    public CompareKind negated() {
        // Example: a < b written as b > a maps LESS_THAN to GREATER_THAN. EQUAL reaches the
        // default and returns itself.
        switch (this) {
            case LESS_THAN:
                return GREATER_THAN;
            case GREATER_THAN:
                return LESS_THAN;
            default:
                return this;
        }
    }
}
