/*
 * Message spec with no fixed argument count, whose level is given per instance rather than fixed
 * by its class.
 */
package cn.com.solbevel;

public final class VarArgMessage extends MessageSpec {

    public VarArgMessage(int code, int level) {
        super(code);
        this.level=level;
    } 

    @Override
    public int getLevel() {
        return level;
    } 

    private final int level;

}
