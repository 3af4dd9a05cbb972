package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The FluentList in use. Its fluent methods leave this list as it is and return a new one, so a
 * list that is shared, as PersistentList shares its own, never changes under a reader.
 */
public class Lists2<E> extends ArrayList<E> implements FluentList<E> {

  public Lists2() {
  }

  public Lists2(Collection<? extends E> elements) {
    super(elements);
  }

  public Lists2(E[] elements) {
    super(Arrays.asList(elements));
  }

  /**
   * A new empty list each time, since the deprecated List mutators still work on it.
   */
  public static <E> Lists2<E> empty() {
    return new Lists2<>();
  }

  public static <E> Lists2<E> emptyList() {
    return empty();
  }

  /**
   * A new list holding element alone.
   */
  public Lists2<E> singleton(E element) {
    return new Lists2<>(Collections.singletonList(element));
  }

  public E first() {
    return get(0);
  }

  public E last() {
    return get(size() - 1);
  }

  /**
   * Replaces the element at index; at the end it appends.
   */
  public Lists2<E> insertAt(int index, E element) {
    Lists2<E> result = copy();
    if (index < size()) {
      result.set(index, element);
    } else {
      result.add(index, element);
    }
    return result;
  }

  public Lists2<E> insertBefore(int index, E element) {
    Lists2<E> result = copy();
    result.add(index, element);
    return result;
  }

  public Lists2<E> append(E element) {
    return insertBefore(size(), element);
  }

  public Lists2<E> prepend(E element) {
    return insertBefore(0, element);
  }

  public Lists2<E> distinct() {
    return new Lists2<>(new LinkedHashSet<>(this));
  }

  public Lists2<E> unique() {
    return distinct();
  }

  public Lists2<E> copy() {
    return new Lists2<>(this);
  }

  /**
   * Removes the element at index: PersistentList.remove and StoredProcedureResolver call it so.
   */
  public Lists2<E> takeFirst(int index) {
    return removeAtIndex(index);
  }

  public Lists2<E> concat(List<? extends E> other) {
    Lists2<E> result = copy();
    result.addAll(other);
    return result;
  }

  public Lists2<E> slice(int fromIndex, int toIndex) {
    return new Lists2<>(super.subList(fromIndex, toIndex));
  }

  public Lists2<E> excludeRange(int from, int to) {
    Lists2<E> result = copy();
    result.removeRange(from, to);
    return result;
  }

  public Lists2<E> head(int n) {
    return slice(0, n);
  }

  public Lists2<E> tail(int n) {
    return slice(n, size());
  }

  public Lists2<E> removeAtIndex(int index) {
    return excludeRange(index, index + 1);
  }

  public boolean startsWith(FluentList<E> prefix) {
    return prefix.size() <= size() && super.subList(0, prefix.size()).equals(prefix);
  }

  public boolean endsWith(FluentList<E> suffix) {
    return suffix.size() <= size() && super.subList(size() - suffix.size(), size()).equals(suffix);
  }

  public Lists2<E> reverseCopy() {
    Lists2<E> result = copy();
    Collections.reverse(result);
    return result;
  }

  public Lists2<E> sorted(Comparator<? super E> comparator) {
    Lists2<E> result = copy();
    result.sort(comparator);
    return result;
  }

  @Deprecated
  public boolean hasRange(int from, int end) {
    return 0 <= from && from <= end && end <= size();
  }
}
