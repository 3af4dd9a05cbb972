/*
 * Message spec for codes that take four arguments; build packs them in order into a coded
 * LogMessage.
 */
package cn.com.solbevel;

public final class FourArgMessage extends FixedArgMessage {

    public FourArgMessage(int code) {
        super(code);
    } 

    @Override
    public int getLevel() {
        return 4;
    } 

    public LogMessage build(Object a0, Object a1, Object a2, Object a3) {
        // Level index 0 is TYPE_ALL, whatever getLevel returns.
        return new LogMessage(0, typeId, new Object[]{a0, a1, a2, a3});
    } 

}
