/*
 * List extension whose extra operations return FluentList so calls can be chained, plus first and
 * last accessors and prefix and suffix tests. The mutating List methods are redeclared as
 * deprecated, and subList is answered by slice.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public interface FluentList<E> extends List<E> {
  E first();

  E last();

  FluentList<E> insertAt(int index, E element);

  FluentList<E> insertBefore(int index, E element);

  FluentList<E> append(E element);

  FluentList<E> prepend(E element);

  FluentList<E> distinct();

  FluentList<E> copy();

  FluentList<E> takeFirst(int n);

  FluentList<E> concat(List<? extends E> other);

  FluentList<E> unique();

  FluentList<E> slice(int fromIndex, int toIndex);

  FluentList<E> excludeRange(int from, int to);

  FluentList<E> head(int n);

  FluentList<E> tail(int n);

  FluentList<E> removeAtIndex(int index);

  boolean startsWith(FluentList<E> prefix);

  boolean endsWith(FluentList<E> suffix);

  FluentList<E> reverseCopy();

  FluentList<E> sorted(Comparator<? super E> comparator);

  @Deprecated
  @Override
  boolean add(E e);

  @Deprecated
  @Override
  void add(int index, E element);

  @Deprecated
  @Override
  boolean addAll(int index, Collection<? extends E> c);

  @Deprecated
  @Override
  boolean addAll(Collection<? extends E> c);

  @Deprecated
  @Override
  void clear();

  @Deprecated
  @Override
  E remove(int index);

  /**
   * hasRange is a FluentList method of its own, yet it carries the same deprecation as the
   * overridden mutators.
   */
  @Deprecated
  boolean hasRange(int from, int end);

  @Deprecated
  @Override
  E set(int index, E element);

  /**
   * Declared with a raw List return type; whatever slice returns for the same bounds is handed
   * back unchanged.
   */
  @Override
  default List subList(int fromIndex, int toIndex) {
    return slice(fromIndex, toIndex);
  }
}
