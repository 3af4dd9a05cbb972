/*
 * Decimal helpers that go through BigDecimal.valueOf, so round(2.345, 2) with half-up gives 2.35;
 * dividing by zero throws ArithmeticException.
 */
package cn.com.solbevel;

import java.math.BigDecimal;

public class NumberMath {

    public static double divide(double a, double b, int dot, int mode) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), dot, mode)
            .doubleValue();
    }

    public static double round(double a, int dot) {
        return BigDecimal.valueOf(a).setScale(dot, BigDecimal.ROUND_HALF_UP)
            .doubleValue();
    }

}
