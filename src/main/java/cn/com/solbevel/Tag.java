/*
 * Named tag with a global index. The first Tag built for a name takes the next slot in allTags,
 * and later ones with the same name reuse that index. For example, Tag("a") gets 0, Tag("b") gets
 * 1, and a second Tag("a") gets 0, while byIndex(0) still returns the first instance.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Tag
  implements Serializable, Comparable
{
  private static final HashMap<String, Integer> indexByName = new HashMap();

  private static ArrayList<Tag> allTags = new ArrayList();

  private static boolean initialized = false;
  private String name;
  private int index;

  static Tag byIndex(int index)
  {
    return allTags.get(index);
  }

  public Tag(String name) {
    this.name = name;
    // Lookup and registration run under one lock, so two threads cannot get the same index for
    // different names.
    synchronized (indexByName) {
      Integer i = indexByName.get(name);
      if (i == null)

	  {
		  this.index = allTags.size();
		  indexByName.put(name, Integer.valueOf(allTags.size()));
		  allTags.add(this);
	  } else {
		  this.index = i.intValue();
	  }
    }
  }

  public String getName()
  {
    return this.name;
  }

  public String toString() {
    return getName();
  }

  int getIndex() {
    return this.index;
  }

  public int compareIndex(Tag other) {
    return this.index - other.index;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;

    Tag tag = (Tag)o;

    return this.name.equals(tag.name);
  }

  public int hashCode() {
    return this.name.hashCode();
  }

  public int compareTo(Object o) {
    return compareIndex((Tag)o);
  }
}
