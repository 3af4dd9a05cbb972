/*
 * Makes any Comparable<Object> also callable through compareWithObject, which simply delegates to
 * compareTo.
 */
package cn.com.solbevel;

/**
 * A value with a total order over objects of its kind: compareTo takes any object, and
 * compareWithObject gives the same order.
 */
public interface Ordered<T> extends Comparable<Object> {

    default int compareWithObject(Object other) {
        return compareTo(other);
    }
}
