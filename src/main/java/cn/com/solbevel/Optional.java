/*
 * Operations shared by Box, which holds at most one value, and ListStream, which holds a list;
 * map, filter, skip, take and flatten each return a new Optional.
 */
package cn.com.solbevel;

/**
 * 定义可选类
 * box只能包含一个量
 * @param <T> 可选类型，就单纯类型
 */
public interface Optional<T> {
    /**
     * 对此量执行某一个操作
     * @param action 操作实例
     */
    public void ifPresent(Unary<?, T> action);

    public Optional<T> map(Unary<? extends T, T> fn);

    public T reduce(Binary<? extends T, T, T> op);

    public T fold(Binary<? extends T, T, T> op, T sed);

    public Optional<T> filter(Unary<Boolean, T> guard);

    public Optional<T> skip(int amount) ;

    public Optional<T> take(int amount);

    public Optional<T> flatten();
}
