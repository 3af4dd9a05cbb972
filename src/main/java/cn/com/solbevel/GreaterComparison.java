/*
 * Strict greater-than: transforms with equal multiplier and divisor compare by offset, any other
 * pair gives MAYBE; longs compare with >.
 */
package cn.com.solbevel;

class GreaterComparison extends Comparison {
    @Override
    public Truth check(AffineTransform a, AffineTransform b) {
        if (a.multiplier != b.multiplier || a.divisor != b.divisor)
            return Truth.MAYBE;
        return Truth.of(a.offset > b.offset);
    }

    @Override
    public boolean compare(long i, long v) {
        return i > v;
    }
}
