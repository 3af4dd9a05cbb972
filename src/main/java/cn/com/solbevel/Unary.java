/*
 * Function object of one argument: apply maps an R to a P.
 */
package cn.com.solbevel;

public abstract class Unary<P, R> extends FunctionObject {
    abstract public P apply(R arg);
}
