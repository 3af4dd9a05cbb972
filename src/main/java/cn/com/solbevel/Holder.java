/*
 * Base subclass with one private T field; the constructor takes any subtype of T.
 */
package cn.com.solbevel;

public class Holder<T> extends Base {
    private T value;

    public <S extends T> Holder(S newValue) {
    }
}
