/*
 * String constants naming the type, keyName and confidence attributes.
 */
package cn.com.solbevel;

public interface AttributeKeys {

    public static final String typeAttr = "type";
    public static final String keyNameAttr = "keyName";
    public static final String confidenceAttr = "confidence";

}
