/*
 * Each fluent method works on a copy made by copy() or by a constructor, so this list's contents
 * stay as they were. The inherited ArrayList mutators still change the list in place.
 */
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
public class FluentArrayList<E> extends ArrayList<E> implements FluentList<E> {

  public FluentArrayList() {
  }

  public FluentArrayList(Collection<? extends E> elements) {
    super(elements);
  }

  public FluentArrayList(E[] elements) {
    super(Arrays.asList(elements));
  }

  /**
   * A new empty list each time, since the deprecated List mutators still work on it.
   */
  public static <E> FluentArrayList<E> empty() {
    return new FluentArrayList<>();
  }

  public static <E> FluentArrayList<E> emptyList() {
    return empty();
  }

  /**
   * A new list holding element alone.
   */
  public FluentArrayList<E> singleton(E element) {
    // Ignores this list's contents; only element goes in.
    return new FluentArrayList<>(Collections.singletonList(element));
  }

  public E first() {
    // On an empty list this throws IndexOutOfBoundsException, as last does through get(-1).
    return get(0);
  }

  public E last() {
    return get(size() - 1);
  }

  /**
   * Replaces the element at index; at the end it appends.
   */
  public FluentArrayList<E> insertAt(int index, E element) {
    FluentArrayList<E> result = copy();
    // For [a, b]: insertAt(1, x) gives [a, x], insertAt(2, x) gives [a, b, x], and insertAt(3, x)
    // throws IndexOutOfBoundsException.
    if (index < size()) {
      result.set(index, element);
    } else {
      result.add(index, element);
    }
    return result;
  }

  public FluentArrayList<E> insertBefore(int index, E element) {
    FluentArrayList<E> result = copy();
    result.add(index, element);
    return result;
  }

  public FluentArrayList<E> append(E element) {
    return insertBefore(size(), element);
  }

  public FluentArrayList<E> prepend(E element) {
    return insertBefore(0, element);
  }

  public FluentArrayList<E> distinct() {
    // The LinkedHashSet keeps each element's first occurrence in order: [a, b, a, c] gives [a, b,
    // c].
    return new FluentArrayList<>(new LinkedHashSet<>(this));
  }

  public FluentArrayList<E> unique() {
    return distinct();
  }

  public FluentArrayList<E> copy() {
    return new FluentArrayList<>(this);
  }

  /**
   * Removes the element at index: PersistentList.remove and StoredProcedureResolver call it so.
   */
  public FluentArrayList<E> takeFirst(int index) {
    return removeAtIndex(index);
  }

  public FluentArrayList<E> concat(List<? extends E> other) {
    FluentArrayList<E> result = copy();
    result.addAll(other);
    return result;
  }

  public FluentArrayList<E> slice(int fromIndex, int toIndex) {
    // The sublist view is copied, so the result does not change when this list does.
    return new FluentArrayList<>(super.subList(fromIndex, toIndex));
  }

  public FluentArrayList<E> excludeRange(int from, int to) {
    FluentArrayList<E> result = copy();
    // removeRange is protected in ArrayList, so it can be called here on the copy.
    result.removeRange(from, to);
    return result;
  }

  public FluentArrayList<E> head(int n) {
    return slice(0, n);
  }

  public FluentArrayList<E> tail(int n) {
    return slice(n, size());
  }

  public FluentArrayList<E> removeAtIndex(int index) {
    // Removes one element: for [a, b, c], removeAtIndex(1) gives [a, c].
    return excludeRange(index, index + 1);
  }

  public boolean startsWith(FluentList<E> prefix) {
    // The size test runs first, so subList is never given an end past this list; equals then
    // compares element by element.
    return prefix.size() <= size() && super.subList(0, prefix.size()).equals(prefix);
  }

  public boolean endsWith(FluentList<E> suffix) {
    // For [1, 2, 3] and the suffix [2, 3], this compares subList(1, 3) with the suffix.
    return suffix.size() <= size() && super.subList(size() - suffix.size(), size()).equals(suffix);
  }

  public FluentArrayList<E> reverseCopy() {
    FluentArrayList<E> result = copy();
    Collections.reverse(result);
    return result;
  }

  public FluentArrayList<E> sorted(Comparator<? super E> comparator) {
    FluentArrayList<E> result = copy();
    result.sort(comparator);
    return result;
  }

  @Deprecated
  public boolean hasRange(int from, int end) {
    // For a list of size 3, (1, 3) gives true, while (2, 1) and (0, 4) give false.
    return 0 <= from && from <= end && end <= size();
  }
}
