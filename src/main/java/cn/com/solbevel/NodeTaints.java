/*
 * Holds the taints of one class node in a map from access paths, cut down by
 * LocationUtils.resolvePath to the node's current limit, to PathSets grouped by origin function.
 * Additions and removals arrive in batches and report whether anything changed, and each change is
 * also reported through log.addTaintedGlobal. Adding a new key marks the map dirty. A later
 * compact call then lowers the limit step by step while the map stays too large, re-keying and
 * merging entries each time.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Stores taints for a specific node and provides methods for
 * managing access to those taints.
 */
public class NodeTaints {
  private ClassDescriptor node;

  private AccessPathLimits limit;

  /**
   * Keys are stored only in resolved form under the current limit; checkKeys asserts this after
   * each tightening.
   */
  private Map<ElementPath, PathSet> paths;

  /**
   * Set only when addPath creates a new key; compact clears it, and does nothing at all while it
   * is false.
   */
  private boolean dirty = false;

  private static final boolean assertionsOff = !NodeTaints.class.desiredAssertionStatus();

  /**
   * Initializes instance for tracking taints on the given node.
   */
  public NodeTaints(ClassDescriptor node) {
    this.paths = new HashMap<>();
    this.node = node;
    // isLimited tests by reference against this same shared object.
    this.limit = LocationUtils.defaultLimits;
  }

  /**
   * For a given map of access paths, updates corresponding taint paths.
   *
   * @return true if the set of paths were changed by the operation, false otherwise
   */
  public boolean updateFromMap(FunctionDescriptor function, Map<ElementPath, List<TaintPath>> accessMap,
                               TraceLog log) {
    boolean changed = false;

    for (Map.Entry<ElementPath, List<TaintPath>> entry : accessMap.entrySet()) {
      boolean modified = addPath(function, entry.getKey(), entry.getValue(), log);
      if (modified && !changed) {
        changed = modified;
      }
    }

    return changed;
  }

  /**
   * For a collection of updated access paths, updates corresponding taint paths.
   *
   * @return true if the set of paths were changed by the operation, false otherwise
   */
  public boolean updateFromCollection(FunctionDescriptor function, Collection<ElementPath> accessSet,
                                      TraceLog log) {
    boolean changed = false;

    for (ElementPath path : accessSet) {
      boolean modified = updatePath(function, path, log);
      if (modified && !changed) {
        changed = modified;
      }
    }

    return changed;
  }

  private boolean updatePath(FunctionDescriptor function, ElementPath accessPath, TraceLog log) {
    boolean update = false;
    // Resolution may shorten the path, or return null, in which case nothing is touched and false
    // is returned.
    ElementPath key = LocationUtils.resolvePath(node.getLanguage(), accessPath, limit, 0);
    if (key == null) {
      return update;
    } else {
      if (key.size() < accessPath.size()) {
        Profiler.incrementCounter("Taint.limited.global");
        log.log(() ->"Tightened path on " + node + " from " + accessPath.size() + " to " + key.size());
      }

      PathSet path = paths.get(key);
      if (path != null) {
        // remove reports a change only when the set's depth changes; a set left empty is dropped
        // from the map and always counts as a change.
        update = path.remove(function);
        if (path.isEmpty()) {
          paths.remove(key);
          update = true;
        }

        if (!update) {
          if (!assertionsOff) {
            if (path.isEmpty()) {
              throw new AssertionError();
            }
          }
        } else {
          log.addTaintedGlobal(node);
        }
      } else if (!assertionsOff) {
        throw new AssertionError();
      }

      return update;
    }
  }

  private boolean addPath(FunctionDescriptor function, ElementPath accessPath, List<TaintPath> arcs,
                          TraceLog log) {
    boolean modified = false;
    // Null or empty arc lists add nothing and report no change.
    if (CollectionUtils.isEmpty(arcs)) {
      return modified;
    } else {
      ElementPath resolved = LocationUtils.resolvePath(node.getLanguage(), accessPath, limit, 0);
      if (resolved == null) {
        return modified;
      } else {
        if (resolved.size() < accessPath.size()) {
          Profiler.incrementCounter("Taint.limited.global");
          log.log(() -> {
            return "Tightened path on " + node + " from " + accessPath.size() + " to " + resolved.size();
          });
        }

        PathSet pathSet = paths.get(resolved);
        // The first taint under this key always counts as a change and makes the map eligible for
        // compaction.
        if (pathSet == null) {
          pathSet = new PathSet(function, arcs);
          paths.put(resolved, pathSet);
          dirty = true;
          modified = true;
          log.addTaintedGlobal(node);
        } else {
          // For an existing set the result is true only if its depth changed: a set at depth 2
          // that gets paths of minimum depth 4 from another function stays at 2 and reports false.
          modified = pathSet.put(function, arcs);
          if (modified) {
            log.addTaintedGlobal(node);
          }
        }

        return modified;
      }
    }
  }

  /**
   * Returns taints paths for the given target, or null if it has no taints.
   */
  public TaintNode getResultFor(ElementPath accessPath) {
    // The lookup path is resolved the same way stored keys were, so a long path finds the entry
    // its truncated form was stored under; a null resolution finds nothing.
    ElementPath key = LocationUtils.resolvePath(node.getLanguage(), accessPath, limit, 0);
    return paths.get(key);
  }

  /**
   * Compacts the map of paths, for the class.
   */
  public void compact(TraceLog log) {
    if (this.dirty) {
      this.dirty = false;

      // Each pass lowers the limit by one step, and the loop stops once the size is at most
      // LocationUtils.largeLimit or the node is exempt.
      while (true) {
        int size = paths.size();
        if (size <= LocationUtils.largeLimit || !shouldCompact(node, this.limit)) {
          return;
        }

        tighten();
        log.log(() -> {
          return "Tightened limit on " + node + " to " + limit + " to compact from " + size + " to " + paths.size();
        });
      }
    }
  }

  /**
   * Returns whether or not a node should be compacted.
   */
  private static boolean shouldCompact(ClassDescriptor node, AccessPathLimits limits) {
    // Exempt nodes are the one named "EL Variables" and singletons whose limit already allows a
    // field depth of 2 or less.
    boolean boo = false;
    if (!isVariable(node)) {
      if (node instanceof SingletonDescriptor && limits.maxFieldDepth <= 2) {
        boo = false;
      } else {
        boo = true;
      }
    }

    return boo;
  }

  private static boolean isVariable(ClassDescriptor global) {
    return global.getName().equals("EL Variables");
  }

  private void tighten() {
    AccessPathLimits tight = limit.decrement();
    if (!assertionsOff) {
      if (tight.equals(limit)) {
        throw new AssertionError();
      }
    }

    // Re-keys every entry under the tighter limit; keys that collapse together have their sets
    // merged, and keys that resolve to null are dropped along with their taints.
    limit = tight;
    Map<ElementPath, PathSet> path = new HashMap<>();

    for (Map.Entry<ElementPath, PathSet> e : paths.entrySet()) {
      ElementPath key = LocationUtils.resolvePath(node.getLanguage(), e.getKey(), limit, 0);
      if (key == null) {
        continue;
      }

      PathSet value = e.getValue();
      PathSet exist = path.put(key, value);
      if (exist != null) {
        // The set just stored absorbs the one it displaced, so no origin from either key is lost.
        value.merge(exist);
      }
    }

    paths = path;
    if (!assertionsOff) {
      if (!checkKeys()) {
        throw new AssertionError();
      }
    }
  }

  private boolean checkKeys() {
    // Returns true when each key equals its own re-resolution under the current limit and throws
    // otherwise; with assertions off it always returns true.
    Iterator iterator = paths.keySet().iterator();

    ElementPath key;
    do {
      if (!iterator.hasNext()) {
        return true;
      }

      key = (ElementPath)iterator.next();
    } while(assertionsOff || key.equals(LocationUtils.resolvePath(node.getLanguage(), key, limit, 0)));

    throw new AssertionError();
  }

  public Map<ElementPath, PathSet> getPathMap() {
    // Shallow copy: callers cannot change this map, but the PathSet values are the live ones.
    return new HashMap<>(paths);
  }

  public boolean isLimited() {
   return this.limit != LocationUtils.defaultLimits;
  }

  public AccessPathLimits getLimit() {
    return this.limit;
  }

  public boolean isEmpty() {
    return MapUtils.isEmpty(this.paths);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    return builder.append("{ nodes: ").append(this.paths.size()).append(", limit: ").append(this.limit).append(" }").toString();
  }
}
