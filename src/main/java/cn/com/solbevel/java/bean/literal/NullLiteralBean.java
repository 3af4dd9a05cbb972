/*
 * The null literal: a marker subclass that needs no value field.
 */
package cn.com.solbevel.java.bean.literal;

public class NullLiteralBean extends LiteralExpBean {
}
