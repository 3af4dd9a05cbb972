/*
 * An AstAttributes subtype carrying one int, which is 0 until set.
 */
package cn.com.solbevel;

public class IntAttribute extends AstAttributes {

    private int value;


    public int getValue() {
        return value;
    }


    public void setValue(int value) {
        this.value = value;
    }


}
