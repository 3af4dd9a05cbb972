/*
 * Set that keeps its elements in a plain Object array while small and moves them into a Map, with
 * each element mapped to itself, once a 21st element is added. The field storage holds either
 * form, and every operation first asks isArrayMode and then works on asArray or asMap. The array
 * is never written in place: add, remove and clear each install a new array, so iterators and
 * clones can share the old one. Once in map mode the set stays there until clear puts back an
 * empty array.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

/**
 * An array-backed set optimized to have a very small memory footprint when the set is small. Once
 * it grows past {@link #sizeThreshold} elements it switches to a map.
 * 
 */
public class CompactSet<T> implements Serializable, Cloneable, Set<T> {

  /**
   * Largest element count the array form holds; add switches to a map when the new count would
   * exceed it.
   */
  private static final int sizeThreshold = 20;

  /**
   * Either an Object[] or a Map; starts as an empty array so a new set costs one small allocation.
   */
  private Object storage = new Object[0];

  public CompactSet() {}

  public CompactSet(T initialValue) {
    storage = new Object[] { initialValue };
  }

  public int size() {
    return isArrayMode() ? asArray().length : asMap().size();
  }

  public boolean isEmpty() {
    return isArrayMode() ? asArray().length == 0 : asMap().isEmpty();
  }

  public boolean contains(Object key) {
    if (isArrayMode()) {
      for (Object element : asArray()) {
        if (CompareUtils.equal(element, key)) {
          return true;
        }
      }
      return false;
    } else {
      return asMap().containsKey(key);
    }
  }

  public Iterator<T> iterator() {
    // The array iterator walks the array as it was when iteration began; in map mode the map's
    // values are the elements themselves.
    return isArrayMode() ? (Iterator<T>) new CompactSetIterator(this) : asMap().values().iterator();
  }

  public Object[] toArray() {
    // clone gives the caller its own array, so writes to the result cannot reach storage.
    return isArrayMode() ? asArray().clone() : asMap().values().toArray();
  }

  public <T> T[] toArray(T[] a) {
    if (!isArrayMode()) {
      // make the same guarantees as Collection.toArray, which means throwing ArrayStoreException if
      // necessary
      return asMap().values().toArray(a);
    } else {
      Object[] properF = asArray();
      // A large enough caller array is filled from the front and returned; a smaller one is left
      // to Arrays.asList, which allocates a new array of the same runtime type.
      if (a.length >= properF.length) {
        System.arraycopy(properF, 0, a, 0, properF.length);
        return a;
      } else {
        // let a list view of the array handle this case.
        return Arrays.asList(asArray()).toArray(a);
      }
    }
  }

  /**
   * Returns the stored instance equal to the argument rather than the argument itself, or null if
   * there is none; in map mode the key maps to that same stored instance.
   */
  public T findElement(T would_find_by_equality) {
    if (isArrayMode()) {
      for (T arrayElt : asArray())
        if (CompareUtils.equal(arrayElt, would_find_by_equality))
          return arrayElt;
      return null;
    } else {
      return asMap().get(would_find_by_equality);
    }
  }

  /**
   * can be overridden to change the map implementation.
   */
  protected Map<T, T> newMap() {
    return new HashMap();
  }

  protected Object copyMap() {
    Map<T, T> me = asMap();
    // The cast assumes newMap produced a HashMap or a subclass such as LinkedHashMap.
    return ((HashMap<T, T>) me).clone();
  }

  public boolean add(T value) {
    if (isArrayMode()) {
      Object[] ary = asArray();
      // A linear scan rejects duplicates before any copy is made.
      for (Object element : ary) {
        if (CompareUtils.equal(element, value)) {
          return false;
        }
      }
      // With 20 elements already present, 20 + 1 > 20, so the 21st element moves everything into a
      // new map instead of growing the array.
      if (ary.length + 1 > sizeThreshold) {
        final Map<T, T> newMap = newMap();
        for (Object element : ary) {
          newMap.put((T) element, (T) element);
        }
        newMap.put(value, value);
        storage = newMap;
      } else {
        // Copies into a fresh array one slot longer, keeping insertion order, instead of writing
        // into the shared one.
        Object[] newary = new Object[ary.length + 1];
        System.arraycopy(ary, 0, newary, 0, ary.length);
        newary[ary.length] = value;
        storage = newary;
      }
      return true;
    } else {
      boolean result = true;
      // An equal element already present is removed and the new instance put in its place, so the
      // set then holds the latest instance, and a LinkedHashMap moves it to the end of its order;
      // the result is false because the size does not change.
      if (asMap().containsKey(value)) {
        asMap().remove(value);
        result = false;
      }
      asMap().put(value, value);
      return result;
    }
  }

  public boolean remove(Object key) {
    if (isArrayMode()) {
      Object ary[] = asArray();
      int idxi = -1;
      // Only the first equal element is removed; the array holds no duplicates anyway.
      for (int i = 0; i < ary.length; i++) {
        if (CompareUtils.equal(ary[i], key)) {
          idxi = i;
          break;
        }
      }

      if (idxi >= 0) {
        // Builds a new array one shorter, skipping the found slot; if nothing matched, storage is
        // left unchanged.
        Object[] newary = new Object[ary.length - 1];
        int ii = 0;
        for (int i = 0; i < ary.length; i++) {
          if (i == idxi) {
            // skip this, don't copy it.
          } else {
            newary[ii++] = ary[i];
          }
        }
        storage = newary;
      }
      return idxi >= 0;
    } else {
      // Map mode never returns to an array here, even if the map shrinks below the threshold.
      return asMap().remove(key) != null;
    }
  }

  public boolean containsAll(Collection<?> c) {
    for (Object o : c) {
      if (!contains(o)) {
        return false;
      }
    }
    return true;
  }

  public boolean addAll(Collection<? extends T> c) {
    boolean result = false;
    for (T o : c) {
      // Every element is tried; the result is true if at least one was new.
      if (add(o)) {
        result = true;
      }
    }
    return result;
  }

  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  public boolean removeAll(Collection<?> c) {
    boolean result = false;
    for (Object o : c) {
      if (remove(o)) {
        result = true;
      }
    }
    return result;
  }

  public void clear() {
    // Resets to an empty array, so a map-mode set goes back to array mode.
    storage = new Object[0];
  }

  protected boolean isArrayMode() {
    // Any storage that is not a Map is treated as the array form.
    return !(storage instanceof Map);
  }

  // throws cast exception if not in map mode
  protected final Map<T, T> asMap() {
    return (Map<T, T>) storage;
  }

  // throws cast exception if not in array mode
  protected T[] asArray() {
    return (T[]) storage;
  }

  public boolean equals(Object arg0) {
    if (this == arg0) {
      return true;
    }
    if (!(arg0 instanceof Set)) {
      return false;
    } else {
      Set other = (Set) arg0;
      // Size check first, then membership of each of this set's elements in the other, so any Set
      // with the same elements compares equal.
      if (other.size() != this.size()) {
        return false;
      }
      for (Object o : this) {
        if (!other.contains(o)) {
          return false;
        }
      }
      return true;
    }
  }

  public int hashCode() {
    if (isArrayMode()) {
      int result = 0;
      // Sums element hash codes with null counting as 0, the same rule the map-mode keySet hash
      // follows, so equal sets hash alike in either mode.
      for (T element : this) {
        result += (element == null ? 0 : element.hashCode());
      }
      return result;
    } else {
      return asMap().keySet().hashCode();
    }
  }

  public Object clone() {
    try {
      // The shallow copy shares the array, which works because arrays are only replaced, never
      // modified; a map would be shared and mutated, so map mode gets its own copy.
      CompactSet sb = (CompactSet) super.clone();
      if (!isArrayMode()) {
        sb.storage = copyMap();
      }
      return sb;
    }
    // this should never happen, since we support clone.
    catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  public String toString() {
    return isArrayMode() ? Arrays.toString(asArray()) : asMap().toString();
  }

}
