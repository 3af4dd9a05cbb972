/*
 * Single-method contract for testing a string for a match, with case sensitivity chosen per call.
 */
package cn.com.solbevel;

public interface StringFilter {

    public boolean matches(String s, boolean caseSensitive);

}
