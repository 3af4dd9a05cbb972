/*
 * Box with a set method that replaces the held value; FoldConsumer keeps its running result in
 * one.
 */
package cn.com.solbevel;

public class MutableBox<T> extends Box<T> {
    public MutableBox(T item) {
        super(item);
    }

    public static <T> MutableBox<T> ofMutable(T item) {
        return new MutableBox<T>(item);
    }

    public void set(T item) {
        value = item;
    }
}
