/*
 * Has one abstract method mapping a String to a String, so a lambda can implement it.
 */
package cn.com.solbevel;

public interface StringConverter {
    public String convert(String target);
}
