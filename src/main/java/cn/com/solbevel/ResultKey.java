package cn.com.solbevel;

/**
 * Names a kind of result that an analysis keeps, typed by the result's class.
 */
public abstract class ResultKey<T> {
}
