/*
 * Tags each bound side with the comparison used to test tightening and with its operator symbol.
 */
package cn.com.solbevel;

/**
 * The side of a bound kept by {@link ConstraintSolver}: lower bounds are inclusive, upper bounds
 * exclusive. comparison tells whether a new bound is tighter than a stored one of this side.
 */
public enum Direction {
    /**
     * Example: for LOWER, a new bound x >= 5 is tighter than a stored x >= 3, because 5 is GREATER
     * than 3.
     */
    LOWER(Comparison.GREATER, ">="), UPPER(Comparison.LESS, "<");

    public final Comparison comparison;

    public final String symbol;

    Direction(Comparison comparison, String symbol) {
        this.comparison = comparison;
        this.symbol = symbol;
    }

    public Direction opposite() {
        return this == LOWER ? UPPER : LOWER;
    }
}
