/*
 * Iterates a CompactSet in array mode over the array captured at construction; remove deletes
 * through the owner, whose new array leaves this snapshot and the index untouched.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

class CompactSetIterator implements Iterator {

    private int index;
    private final Object[] elements;
    final CompactSet owner;

    CompactSetIterator(CompactSet owner) {
      this.owner = owner;
      // asArray throws ClassCastException if the owner is in map mode.
      this.elements = owner.asArray();
      this.index = 0;
    }

    public boolean hasNext() {
      return index < elements.length;
    }

    public Object next() {
      if (index >= elements.length) {
        throw new NoSuchElementException();
      }
      return elements[index++];
    }

    public void remove() {
      if (index < 1) {
        throw new IllegalStateException();
      }
      // the iterator walks a snapshot, so the position stays where it is
      owner.remove(elements[index - 1]);
    }
  }
