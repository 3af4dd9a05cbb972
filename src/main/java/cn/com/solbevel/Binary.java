/*
 * Function object of two arguments: apply takes R and S, returning P.
 */
package cn.com.solbevel;

public abstract class Binary<P, R, S> extends FunctionObject {
    abstract public P apply(R l, S r);
}
