package cn.com.solbevel;

/**
  * You must implement comparable too.
 */
public interface Scorer<T> extends Comparable
{
    /**
     * Implementations must also provide compareTo, because this interface extends raw Comparable.
     */
    public int score(T item);
}
