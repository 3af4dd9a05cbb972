/*
 * Function object of six arguments: apply takes R, S, T, U, V and W, returning P.
 */
package cn.com.solbevel;

public abstract class Senary<P,R,S,T,U,V,W> extends FunctionObject{
    abstract public P apply(R val,S ls, T ts, U us, V vs,W ws);
}
