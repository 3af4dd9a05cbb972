/*
 * An AstAttributes subtype carrying one long, which is 0 until set.
 */
package cn.com.solbevel;

public class LongAttribute extends AstAttributes {

    private long value;


    public long getValue() {
        return value;
    }


    public void setValue(long value) {
        this.value = value;
    }


}
