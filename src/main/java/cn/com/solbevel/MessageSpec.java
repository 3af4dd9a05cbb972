/*
 * Base for message specs: typeId serves as the numeric code, and each subclass supplies a level.
 */
package cn.com.solbevel;

public abstract class MessageSpec {

    public MessageSpec(int typeId) {
        this.typeId=typeId;
    } 

    public final int typeId;

    public abstract int getLevel();

}
