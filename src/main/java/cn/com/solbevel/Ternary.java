/*
 * Function object of three arguments: apply takes R, S and T, returning P.
 */
package cn.com.solbevel;

public abstract class Ternary<P,R,S,T> extends FunctionObject {
    abstract public P apply(R val,S ls, T ts);
}
