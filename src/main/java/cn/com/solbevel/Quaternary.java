/*
 * Function object of four arguments: apply takes R, S, T and U, returning P.
 */
package cn.com.solbevel;

public abstract class Quaternary<P, R, S, T, U> extends FunctionObject {
    abstract public P apply(R val, S ls, T ts, U us);
}
