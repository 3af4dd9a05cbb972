/*
 * Message spec for codes without arguments; build gives a coded LogMessage with an empty parameter
 * list.
 */
package cn.com.solbevel;

public final class NoArgMessage extends FixedArgMessage {

    public NoArgMessage(int code) {
        super(code);
    } 

    @Override
    public int getLevel() {
        return 0;
    } 

    public LogMessage build() {
        // Level index 0 is TYPE_ALL, whatever getLevel returns.
        return new LogMessage(0, typeId, (Object[])null);
    } 

}
