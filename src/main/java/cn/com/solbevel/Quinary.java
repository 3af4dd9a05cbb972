/*
 * Function object of five arguments: apply takes R, S, T, U and V, returning P.
 */
package cn.com.solbevel;

public abstract class Quinary<P,R,S,T,U,V> extends FunctionObject {
    abstract public P apply(R val,S ls, T ts, U us, V vs);
}
