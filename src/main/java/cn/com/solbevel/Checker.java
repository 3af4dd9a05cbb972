/*
 * Contract for testing two affine transforms against each other, yielding a three-valued Truth.
 */
package cn.com.solbevel;

public interface Checker {
    public Truth check(AffineTransform a, AffineTransform b);
}
