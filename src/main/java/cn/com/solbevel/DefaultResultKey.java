package cn.com.solbevel;

/**
 * A result key that is known only by its identity.
 */
public class DefaultResultKey<T> extends ResultKey<T> {
}
