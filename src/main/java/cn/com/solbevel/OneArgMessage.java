/*
 * Message spec for codes that take one argument; build wraps it as the sole parameter of a coded
 * LogMessage.
 */
package cn.com.solbevel;

public final class OneArgMessage extends FixedArgMessage {

    public OneArgMessage(int code) {
        super(code);
    } 

    @Override
    public int getLevel() {
        return 1;
    } 

    public LogMessage build(Object a0) {
        // Level index 0 is TYPE_ALL, whatever getLevel returns.
        return new LogMessage(0, typeId, new Object[]{a0});
    } 

}
