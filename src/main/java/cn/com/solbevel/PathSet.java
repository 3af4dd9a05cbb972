/*
 * Stores, for one access path, the taint paths contributed by each origin function, together with
 * the smallest depth among them. Each list is deduplicated through computeMinDepth before it is
 * stored. The set's own depth is one more than the smallest origin depth and is recomputed after
 * every put, remove or merge. The cached hash is refreshed at the same points, so equals and
 * hashCode follow the current contents.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.iterators.IteratorChain;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Taint paths recorded for one access path, grouped by originating function.
 */
public final class PathSet implements PathKey, RelationB, SerializableMarker {
  /**
   * Maps each the source functions to the corresponding depth at which it was taken,
   * _along with_ the list of arcs taken to achieve that taint.
   */
  private Map<FunctionDescriptor, Pair<Integer, List<TaintPath>>> origins;

  /**
   * Derived from origins and depth by rehash; both getHash and hashCode return it.
   */
  private int hash;

  /**
   * One more than the least origin depth, or -1 once no origin is left.
   */
  private int depth;

  private static final boolean assertionsOff = !NodeTaints.class.desiredAssertionStatus();

  public Map<FunctionDescriptor, Pair<Integer, List<TaintPath>>> getOrigins() {
    return origins;
  }

  /**
   * Returns the stored hash code for path set instance.
   */
  public int getHash() {
    return hash;
  }

  /**
   * Default ctor for path set, that holds a list of taint paths.
   */
  public PathSet(FunctionDescriptor function, List<TaintPath> taintPaths) {
    Map<TaintPath, TaintPath> cpPaths = new HashMap();
    // An empty list gives depth0 = -1, so the set starts at depth 0.
    int depth0 = computeMinDepth(cpPaths, taintPaths);
    origins = new HashMap<>();
    origins.put(function, Pair.of(depth0, new ArrayList<>(cpPaths.keySet())));
    depth = depth0 + 1;
    rehash();

  }

  /**
   * Merges the argument path set into this instance.
   */
  public void merge(PathSet pathSet) {
    Iterator iterator = pathSet.origins.entrySet().iterator();

    while(iterator.hasNext()) {
      Map.Entry<FunctionDescriptor, Pair<Integer, List<TaintPath>>> entry = (Map.Entry)iterator.next();
      FunctionDescriptor key = entry.getKey();
      Pair<Integer, List<TaintPath>> value = (Pair)entry.getValue();
      // Entries with null or empty lists are skipped, and they are flagged only when assertions
      // are on.
      if (value != null && !CollectionUtils.isEmpty((Collection)value.getRight())) {
        // The incoming pair is stored first; if the origin already had a pair, the two are
        // combined and the result replaces it.
        Pair<Integer, List<TaintPath>> exist = origins.put(key, value);
        if (exist == null) {
          continue;
        }

        if (CollectionUtils.isEmpty((Collection)exist.getRight())) {
          if (!assertionsOff) {
            throw new AssertionError();
          }
          continue;
        }

        Pair<Integer, List<TaintPath>> merged = mergePairs(exist, value);
        origins.put(key, merged);
      } else if (!assertionsOff) {
        throw new AssertionError();
      }
    }

    recompute();
  }

  /**
   * Concatenates both lists, deduplicates them and takes their minimum depth; for stored depths 3
   * and 1 the merged depth is 1, which the assertion checks against the two pairs' own depths.
   */
  public Pair<Integer, List<TaintPath>> mergePairs(Pair<Integer, List<TaintPath>> pair0,
                                                   Pair<Integer, List<TaintPath>> pair1) {
    Integer d0 = pair0.getLeft();
    List<TaintPath> arcs0 = (List)pair0.getRight();
    Integer d1 = pair1.getLeft();
    List<TaintPath> arcs1 = (List)pair1.getRight();
    List<TaintPath> taints = new ArrayList<>(arcs0.size() + arcs1.size());
    taints.addAll(arcs0);
    taints.addAll(arcs1);
    Map<TaintPath, TaintPath> cpPathMap = new HashMap();
    int depth = computeMinDepth(cpPathMap, taints);
    if (!assertionsOff) {
      if (depth != Math.min(d0.intValue(), d1.intValue())) {
        throw new AssertionError();
      }
    }

    return Pair.of(depth, new ArrayList<>(cpPathMap.keySet()));
  }

  /**
   * Fills cpPathMap with the distinct paths from taints and returns their smallest depth, or -1
   * for an empty list; for example, depths 3, 1, 3 give 1.
   */
  public int computeMinDepth(Map<TaintPath, TaintPath> cpPathMap, List<TaintPath> taints) {
    int minDepth = -1;
    Iterator pathIterator = taints.iterator();

    while(pathIterator.hasNext()) {
      TaintPath path = (TaintPath)pathIterator.next();
      putPath(cpPathMap, path);
    }

    Iterator keyIterator = cpPathMap.keySet().iterator();

    while(keyIterator.hasNext()) {
      TaintPath path = (TaintPath)keyIterator.next();
      if (minDepth == -1) {
        minDepth = path.depth();
      } else {
        minDepth = Math.min(minDepth, path.depth());
      }
    }

    return minDepth;
  }

  public void putPath(Map<TaintPath, TaintPath> cpPathMap, TaintPath path) {
    // Paths equal under TaintPath.equals share one entry; when a duplicate arrives, the value kept
    // is whichever of the two compareWith ranks lower.
    TaintPath cpPath = cpPathMap.put(path, path);
    if (cpPath != null) {
      if (cpPath.compareWith(path) < 0) {
        cpPathMap.put(cpPath, cpPath);
      }
    }

  }

  /**
   * Removes all taints originating from this function.
   */
  public boolean remove(FunctionDescriptor function) {
    int total = 0;
    // Removing an absent function leaves the depth unchanged, so recompute returns false.
    origins.remove(function);
    return recompute();
  }

  /**
   * Returns whether or not the path set is empty.
   */
  public boolean isEmpty() {
    return MapUtils.isEmpty(this.origins);
  }

  /**
   * Updates taint paths originating from a particular function.
   */
  public boolean put(FunctionDescriptor function, List<TaintPath> paths) {
    Map<TaintPath, TaintPath> cpPaths = new HashMap();
    Pair<Integer, List<TaintPath>> taints = Pair.of(computeMinDepth(cpPaths, paths),
        new ArrayList<>(cpPaths.keySet()));
    // Replaces any earlier entry for the function outright; the result is true only when the set's
    // depth changes.
    origins.put(function, taints);
    boolean changed = recompute();
    return changed;
  }

  /**
   * Updates the depth of taint from the path set.
   */
  private boolean recompute() {
    // Example: origins at depths 2 and 0 give depth min(3, 1) = 1; with no origins the depth is
    // -1.
    int oldDepth = depth;
    depth = -1;
    Iterator iterator = origins.entrySet().iterator();

    while(iterator.hasNext()) {
      Map.Entry<FunctionDescriptor, Pair<Integer, List<TaintPath>>> entry = (Map.Entry)iterator.next();
      if (depth == -1) {
        depth = (Integer)((Pair)entry.getValue()).getLeft() + 1;
      } else {
        depth = Math.min(depth, (Integer)((Pair)entry.getValue()).getLeft() + 1);
      }
    }

    rehash();
    if (oldDepth != depth) {
      return true;
    } else {
      return false;
    }
  }

  private void rehash() {
    hash = origins.hashCode() * 31 + depth;
  }

  @Override
  public Iterator<TaintPath> iterator() {
    // Paths that are equal but come from different origins are each yielded.
    IteratorChain<TaintPath> chain = new IteratorChain();
    Iterator iterator = origins.entrySet().iterator();

    while(iterator.hasNext()) {
      Map.Entry<FunctionDescriptor, Pair<Integer, List<TaintPath>>> entry = (Map.Entry)iterator.next();
      chain.addIterator(((List)((Pair)entry.getValue()).getRight()).iterator());
    }

    return chain;
  }

  @Override
  @Marker2
  public TaintNodeKind kind() {
    return TaintNodeKind.SOURCE;
  }

  @Override
  public int depth() {
    return this.depth;
  }

  @Override
  public PathKey getPathKey() {
    // The set serves as its own key.
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      PathSet path = (PathSet)o;
      // Depth is compared before the origin maps.
      if (this.depth != path.depth) {
        return false;
      } else {
        return this.origins.equals(path.origins);
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.hash;
  }
}
