/*
 * Interned read-only tag sets: of returns one shared instance per distinct bit content, and each
 * mutator throws UnsupportedOperationException.
 */
package cn.com.solbevel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImmutableTagSet extends TagSet
{
  private static final ConcurrentMap<TagSet, ImmutableTagSet> CACHE = 
    new ConcurrentHashMap<TagSet, ImmutableTagSet>();

  public static ImmutableTagSet of(TagSet tags)
  {
    // On a miss, the new copy is offered as both key and value. The instance that
    // ThreadPools.getOrPutIfAbsent returns is kept, so concurrent callers share one set.
    ImmutableTagSet result = CACHE.get(tags);
    if (result == null) {
      ImmutableTagSet proposed = new ImmutableTagSet(tags);
      result = ThreadPools.getOrPutIfAbsent(
        CACHE, proposed, proposed);
    }
    return result;
  }

  private ImmutableTagSet(TagSet tags) {
    super(tags);
  }

  public boolean addAll(TagSet c) {
    throw new UnsupportedOperationException();
  }

  public boolean removeAll(TagSet c) {
    throw new UnsupportedOperationException();
  }

  public boolean retainAll(TagSet c) {
    throw new UnsupportedOperationException();
  }

  public boolean add(Tag t) {
    throw new UnsupportedOperationException();
  }

  public boolean remove(Tag t) {
    throw new UnsupportedOperationException();
  }

  public void clear()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Deserialization goes back through of, so the interned instance is preserved.
   */
  private Object readResolve()
  {
    return of(this);
  }
}
