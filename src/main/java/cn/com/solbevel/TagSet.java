/*
 * Tag set stored as a BitSet indexed by each Tag's global index. Membership, union, intersection
 * and difference are therefore bit operations, and iteration runs in index order. fromXml and
 * parse turn a tag list into a pair of sets, the first holding tags to add and the second tags to
 * remove. EMPTY is an interned ImmutableTagSet.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class TagSet
  implements Serializable, Comparable, Iterable<Tag>
{
  public static final TagSet EMPTY = ImmutableTagSet.of(new TagSet());

  BitSet bits = new BitSet();

  public TagSet()
  {
  }

  /**
   * Uses the given BitSet itself rather than a copy; intersect clones its bits before passing them
   * here.
   */
  public TagSet(BitSet bits)
  {
    this.bits = bits;
  }

  public TagSet(Tag... tags) {
    this.bits = new BitSet();
    Tag[] tagArray = tags; int count = tagArray.length; for (int i = 0; i < count; i++) { Tag t = tagArray[i]; add(t); }

  }

  public TagSet(TagSet... sets)
  {
    this.bits = new BitSet();
    TagSet[] setArray = sets; int count = setArray.length; for (int i = 0; i < count; i++) { TagSet t = setArray[i]; this.bits.or(t.bits);
    }

  }

  /**
   * Copies the other set's bits, so later changes to either set do not affect the other.
   */
  public TagSet(TagSet set) {
    this();
    this.bits.or(set.bits);
  }

  public boolean contains(Tag tag) {
    return this.bits.get(tag.getIndex());
  }

  /**
   * Returns whether the tag was already present, so adding a new tag returns false; remove
   * likewise returns whether the tag was present.
   */
  public boolean add(Tag tag) {
    int i = tag.getIndex();
    boolean r = this.bits.get(i);
    this.bits.set(i);
    return r;
  }

  public boolean remove(Tag tag) {
    int i = tag.getIndex();
    boolean r = this.bits.get(i);
    this.bits.clear(i);
    return r;
  }

  public Iterator<Tag> iterator() {
    return new TagIterator(this);
  }

  /**
   * True when this set's bits ANDed with the other's equal the other's, meaning every tag of set
   * is here; an empty set is contained in any set.
   */
  public boolean containsAll(TagSet set) {
    BitSet test = new BitSet();
    test.or(this.bits);
    test.and(set.bits);
    return test.equals(set.bits);
  }

  /**
   * Each set-taking mutator reports whether the cardinality changed.
   */
  public boolean addAll(TagSet set) {
    int origSize = this.bits.cardinality();
    this.bits.or(set.bits);
    return this.bits.cardinality() != origSize;
  }

  public boolean retainAll(TagSet set) {
    int origSize = this.bits.cardinality();
    this.bits.and(set.bits);
    return this.bits.cardinality() != origSize;
  }

  public TagSet intersect(TagSet set) {
    BitSet copy = (BitSet)this.bits.clone();
    copy.and(set.bits);
    return new TagSet(copy);
  }

  public boolean removeAll(TagSet set) {
    int origSize = this.bits.cardinality();
    this.bits.andNot(set.bits);
    return this.bits.cardinality() != origSize;
  }

  public void clear() {
    this.bits.clear();
  }

  public int size() {
    return this.bits.cardinality();
  }

  public boolean isEmpty() {
    return this.bits.isEmpty();
  }

  /**
   * The text of each Plus child becomes a tag in the first set, and each Minus child a tag in the
   * second; children with blank text are skipped.
   */
  public static NullSafePair<TagSet> fromXml(Element tagListXml, String taintID) {
    TagSet current = new TagSet();
    TagSet opposite = new TagSet();

    List plusTags = XmlUtils.getChildren(tagListXml, "Plus");

    List minusTags = XmlUtils.getChildren(tagListXml, "Minus");

    Iterator<Element> iterator = plusTags.iterator();
    while (iterator.hasNext()) {
      Element e = iterator.next();
      String name = XmlUtils.getText(e);
      if (StringUtils.isNotBlank(name)) {
        current.add(new Tag(name));
      }
    }
    iterator = minusTags.iterator();
    while (iterator.hasNext()) {
      Element e = iterator.next();
      String name = XmlUtils.getText(e);
      if (StringUtils.isNotBlank(name)) {
        opposite.add(new Tag(name));
      }
    }

    TagSet conflicts = new TagSet(current);
    conflicts.retainAll(opposite);
    conflicts.isEmpty();

    return NullSafePair.of(current, opposite); } 
  public static NullSafePair<TagSet> parse(String image, String taintID) {
    TagSet current = new TagSet();
    TagSet opposite = new TagSet();

    if (image != null) {
      // Splits on runs of commas and whitespace; the empty token that a leading separator produces
      // is skipped.
      String[] tokens = image.split("[,\\s]+"); int count = tokens.length; for (int i = 0; i < count; i++) { String str = tokens[i];
        if (str.length() == 0)
          continue;
        // A token starting with '+' goes to the first set and any other token to the second, each
        // with its first character removed: "+a, -b" gives ({a}, {b}).
        if (str.charAt(0) == '+')
          current.add(new Tag(str.substring(1)));
        else {
          str.charAt(0);
          opposite.add(new Tag(str.substring(1)));
        }
      }

    }

    TagSet conflicts = new TagSet(current);
    conflicts.retainAll(opposite);
    conflicts.isEmpty();

    return NullSafePair.of(current, opposite); 
  }

  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TagSet)) {
      return false;
    }
    TagSet tagSet = (TagSet)o;

    return this.bits.equals(tagSet.bits);
  }

  public int hashCode() {
    return this.bits.hashCode();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    Iterator i = iterator();
    while (i.hasNext()) {
      sb.append(((Tag)i.next()).toString());
      if (i.hasNext()) sb.append(", ");
    }
    sb.append('}');
    return sb.toString(); } 
  /**
   * Orders by size first, then by the first differing tag index, walking both sets in ascending
   * order: {0,3} against {1,2} gives 0 - 1 = -1.
   */
  public int compareSets(TagSet o) {
    if (this == o) {
      return 0;
    }
    int sizeDiff = size() - o.size();
    if (sizeDiff != 0) return sizeDiff;
    Iterator i1 = iterator();
    Iterator i2 = o.iterator();

    while ((i1.hasNext()) && (i2.hasNext())) {
      Tag t1 = (Tag)i1.next();
      Tag t2 = (Tag)i2.next();
      int diff = t1.compareIndex(t2);
      if (diff != 0) return diff;
    }
    return 0;
  }

  public int compareTo(Object o) {
    return compareSets((TagSet)o);
  }
}
