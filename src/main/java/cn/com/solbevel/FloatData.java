/*
 * Attribute record holding one float value, 0.0f until set.
 */
package cn.com.solbevel;

public class FloatData extends AstAttributes {
    private float floatValue;

    public float getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(float floatValue) {
        this.floatValue = floatValue;
    }
}
