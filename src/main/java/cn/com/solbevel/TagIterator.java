/*
 * Walks a TagSet's set bits in ascending index order, mapping each index back to its registered
 * Tag; nextIndex is -1 once the walk is done.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.NoSuchElementException;

class TagIterator
  implements Iterator
{
  int nextIndex;
  final TagSet set;

  TagIterator(TagSet set)
  {
    this.set = set;
    this.nextIndex = set.bits.nextSetBit(0);
  }

  public boolean hasNext() {
    return this.nextIndex >= 0;
  }

  public Tag nextTag() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    Tag result = Tag.byIndex(this.nextIndex);
    // Reads the live bits, so changes to the set during iteration show in later steps.
    this.nextIndex = this.set.bits.nextSetBit(this.nextIndex + 1);
    return result;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public Object next()
  {
    return nextTag();
  }
}
