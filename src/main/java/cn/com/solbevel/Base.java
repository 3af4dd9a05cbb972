package cn.com.solbevel;

/**
 * Common superclass of Holder and PairHolder; it declares no members.
 */
public class Base {

}
