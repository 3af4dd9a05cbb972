/*
 * Base for message specs whose build methods take a fixed argument count.
 */
package cn.com.solbevel;

public abstract class FixedArgMessage extends MessageSpec {

    public FixedArgMessage(int code) {
        super(code);
    } 

}
