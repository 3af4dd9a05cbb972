/*
 * Strict ordering with two shared instances: check relates two affine transforms as a Truth, and
 * compare relates two longs.
 */
package cn.com.solbevel;

public abstract class Comparison {
    public static final Comparison LESS = new LessComparison();
    public static final Comparison GREATER = new GreaterComparison();

    public abstract Truth check(AffineTransform a, AffineTransform b);

    public abstract boolean compare(long a, long b);
}
