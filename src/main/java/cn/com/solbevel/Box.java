package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * 定义一个容器类
 * 最多携带一个量，为null时表示空
 *
 * @param <T> 其中携带数据类型
 */
public class Box<T> implements Optional<T> {
    /**
     * null means empty, so a Box can never carry null as a real value.
     */
    protected T value;

    static final public Box<Object> EMPTY = new Box<>(null);

    /**
     * 构造函数
     * 接收一个泛型量
     *
     * @param value 泛型量
     */
    public Box(T value) {
        this.value = value;
    }

    /**
     * 判断此实例是否为空
     *
     * @return 为空 返回true
     */
    public boolean isEmpty() {
        return value == null;
    }

    /**
     * 获得此存量
     *
     * @return 如果存量为null 则抛出异常
     */
    public T get() {
        if (value == null) {
            // An empty box throws IllegalArgumentException here, not NoSuchElementException.
            throw new IllegalArgumentException("Box is empty.");
        }
        return value;
    }

    /**
     * 返回此量，为空时返回 other
     * @param other
     * @return 此量或 other
     */
    public Object orElse(Object other) {
        return value == null ? other : value;
    }

    /**
     * 将此量进行操作
     * @param fn 操作实例
     * @return 如果此量为null 则返回空Box否则返回被操作后的量
     */
    @Override
    public Optional<T> map(Unary<? extends T, T> fn){
        if (value != null) {
            // If fn returns null, the result is an empty box as well.
            return new Box<T>(fn.apply(value));
        } else {
            return new Box<T>(null);
        }
    }

    /**
     * 如果此量不为null就执行此操作
     * @param action
     */
    @Override
    public void ifPresent(Unary<?, T> action) {
        if (value != null) {
            action.apply(value);
        }
    }

    /**
     * 返回一个Box包装
     * @param item 封装的量
     * @param <T>  封装的量类型
     * @return 新建的实例
     */
    public static <T> Box of(T item) {
        return new Box(item);
    }

    /**
     * 对此量进行折叠
     * @param op 操作实例
     * @return 此量
     */
    @Override
    public T reduce(Binary<? extends T,T,T> op){
        // op is never called; this returns the held value, or null when empty.
        return value;
    }

    /**
     * 此量的折叠
     * @param op 操作实例
     * @param sed 种子量
     * @return 经过操作的量
     */
    @Override
    public T fold(Binary<? extends T, T, T> op,T sed){
        // The seed goes on the left and the value on the right. op is called even when empty, with
        // null as the right argument.
        return (T) op.apply(sed,value);
    }

    public Box<T> filterValue(Unary<Boolean, T> guard) {
       // The guard runs even for an empty box and receives null. A null Boolean from the guard
       // throws on unboxing.
       if(guard.apply(this.value))
            {return new Box<T>(this.value);}
        else
            {return new Box<T>(null); }
    }

    /**
     * Unwraps nested boxes until the value is no longer a Box; Box(Box(Box(5))) gives Box(5). The
     * result is always a new Box.
     */
    public Box<T> flattenValue(){
        if (this.value instanceof Box) {
            Box<T> val = (Box<T>) CompareUtils.cast(this.value);
            return val.flattenValue();
        } else {
            return new Box<T>(this.value);
        }
    }

    public Box<T> takeValue(int amount)
    {
        if(amount <= 0) {return new Box<T>(null); }
        return new Box<T>(this.value);
    }

    public Box<T> skipValue(int amount)
    {
        if(amount <= 0) {return new Box<T>(this.value); }
        return new Box<T>(null);
    }

    @Override
    public Optional filter (Unary guard)
    {
        return this.filterValue((Unary<Boolean, T>) guard);
    }

    @Override
    public Optional flatten()
    {
        return this.flattenValue();
    }

    @Override
    public Optional take(int amount)
    {
        return this.takeValue(amount);
    }

    @Override
    public Optional skip(int amount)
    {
        return this.skipValue(amount);
    }
}
