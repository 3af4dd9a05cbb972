package cn.com.solbevel;

/**
 * Common superclass of Holder and Pair2; it declares no members.
 */
public class Base {

}
