/*
 * Declares an empty public class with no members of its own.
 */
package cn.com.solbevel.util;

public class Reserved {
}
