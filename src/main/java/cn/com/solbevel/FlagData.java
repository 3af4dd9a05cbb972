/*
 * Attribute record with one boolean flag, false until set.
 */
package cn.com.solbevel;

public class FlagData extends AstAttributes {
    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
