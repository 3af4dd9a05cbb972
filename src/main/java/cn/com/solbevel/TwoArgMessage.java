/*
 * Message spec for codes that take two arguments; build packs them in order into a coded
 * LogMessage.
 */
package cn.com.solbevel;

public final class TwoArgMessage extends FixedArgMessage {

    public TwoArgMessage(int code) {
        super(code);
    } 

    @Override
    public int getLevel() {
        return 2;
    } 

    public LogMessage build(Object a0, Object a1) {
        // Level index 0 is TYPE_ALL, whatever getLevel returns.
        return new LogMessage(0, typeId, new Object[]{a0, a1});
    } 

}
