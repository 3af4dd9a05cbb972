package cn.com.solbevel;

/** Represent a binary operation.  The single param
 * is the type of both parameters and return values.
 * 将两个T量进行操作
 *
 */
public interface BinaryOp<T> {
    /**
     * Left and right operands and the result all share the single type T.
     */
    T apply(T l, T r);
}
