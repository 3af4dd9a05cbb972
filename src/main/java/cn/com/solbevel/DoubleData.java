/*
 * Attribute record holding one double value, 0.0 until set.
 */
package cn.com.solbevel;

public class DoubleData extends AstAttributes {
    private double doubleValue;

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }
}
