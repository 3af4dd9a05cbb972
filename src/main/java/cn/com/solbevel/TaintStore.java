/*
 * Holds every class node's NodeTaints, plus an index of the paths each origin function last
 * tainted on each node, all guarded by one read-write lock. An update replaces a function's whole
 * contribution in three steps. New taints are grouped by node and resolved path and written in.
 * Then paths the function tainted before but not now lose that function's taints. Finally, changed
 * nodes are compacted, which can tighten their limits, so a function's recorded paths are
 * re-resolved before the next comparison.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.Nullable;

/**
 * Stores taints for origin and target nodes, and maintains the required taint
 * indexes. This allows for fast updating of source taints by: origin function
 * and fast lookup of target taints by: target node.
 */
public class TaintStore {
  /**
   * Returns the live map without taking the lock.
   */
  public Map<ClassDescriptor, NodeTaints> getNodes() {
    return nodes;
  }

  /** Lock for reads and writes of taint store. */
  private ReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Keeps track of all global taints by class.
   */
  private Map<ClassDescriptor, NodeTaints> nodes = new HashMap<>();

  /**
   * Keeps track of all taints by the originating function.
   */
  private Map<FunctionDescriptor, Map<ClassDescriptor, Set<ElementPath>>> origins = new HashMap<>();

  /**
   * Globals that are skipped on updates.
   */
  private Map<ClassDescriptor, Boolean> blocked = new HashMap<>();

  private boolean isBlocked(ClassDescriptor node) {
    // A node queried for the first time gets a stored entry of false.
    return blocked.computeIfAbsent(node, classDescriptor -> false);
  }

  /**
   * Updates taints from the origin function in the argument with provided labels.
   * Updates global store and origin index accordingly.
   */
  public Set<ClassDescriptor> update(FunctionDescriptor function,
                                    List<Triple<ClassDescriptor, ElementPath, TaintPath>> nodes0, TraceLog log) {
    lock.writeLock().lock();
    try {
      if (TaintModel.verbose) {
        log.log(() -> "Updating " + nodes0.size() + " taints from " + function);
      }
      // TreeSet relies on natural ordering, so adding a ClassDescriptor that is not Comparable
      // throws ClassCastException.
      Set<ClassDescriptor> changedNodes = new TreeSet<ClassDescriptor>();
      Map<ClassDescriptor, Map<ElementPath, List<TaintPath>>> taints1 = new HashMap<>();

      for (Triple<ClassDescriptor, ElementPath, TaintPath> node : nodes0) {
        ClassDescriptor global = node.getLeft();
        if (this.isBlocked(global)) {
          continue;
        }
        // The grouping entry is created before the path is resolved, so a node whose paths all
        // resolve to null still appears, with an empty map.
        Map<ElementPath, List<TaintPath>> node1 = taints1.get(node.getLeft());
        if (node1 == null) {
          node1 = new HashMap<>();
          taints1.put(node.getLeft(), node1);
        }

        // nodeFor creates the node's NodeTaints on first use so that its current limit can be
        // read.
        AccessPathLimits limit = this.nodeFor(global).getLimit();
        ElementPath path = node.getMiddle();
        // Resolving under the same limit NodeTaints uses means paths that shorten to the same key
        // end up in one list.
        ElementPath newEntry = LocationUtils.resolvePath(global.getLanguage(), path, limit, 0);
        if (newEntry == null) {
          continue;
        }
        if (newEntry.size() < path.size()) {
          Profiler.incrementCounter("Taint.limited.global");
          log.log(() -> {
            return "Tightened path on " + global + " from " + path.size() + " to " + newEntry.size();
          });
        }

        List<TaintPath> list = node1.get(newEntry);
        if (list == null) {
          list = new ArrayList<>();
          node1.put(newEntry, list);
        }

        list.add(node.getRight());
      }

      Map<ClassDescriptor, Set<ElementPath>> newTaints = new HashMap<>();
      List<NodeTaints> update = new ArrayList<NodeTaints>();
      for (Map.Entry<ClassDescriptor, Map<ElementPath, List<TaintPath>>> entry : taints1.entrySet()) {
        ClassDescriptor key = entry.getKey();
        Map<ElementPath, List<TaintPath>> map = entry.getValue();
        NodeTaints taints = nodeFor(key);
        // Only nodes whose taints changed are compacted at the end.
        if (taints.updateFromMap(function, map, log)) {
          changedNodes.add(key);
          update.add(taints);
        }
        // This key set becomes the function's new index entry for the node.
        newTaints.put(key, map.keySet());
      }

      Map<ClassDescriptor, Set<ElementPath>> taints = origins.get(function);
      if (taints != null) {
        // The old paths are re-resolved first, because compaction since the last update may have
        // tightened this node's limit and changed its stored keys.
        refreshPaths(taints);
        Set<ClassDescriptor> deleted = taints.keySet();
        Set<ClassDescriptor> existing = newTaints.keySet();

        // Nodes the function no longer reaches lose all of its taints on the paths recorded
        // before.
        for (ClassDescriptor key : CollectionUtils.subtract(deleted, existing)) {
          if (updateNode(function, key, taints.get(key), log)) {
            changedNodes.add(key);
          }
        }

        for (ClassDescriptor key : CollectionUtils.intersection(deleted, existing)) {
          Collection<ElementPath> oldPaths = taints.get(key);
          if (CollectionUtils.isEmpty(oldPaths)) {
            assert false;
            continue;
          }

          Set<ElementPath> newPaths = newTaints.get(key);
          Collection<ElementPath> taintArcs;
          if (CollectionUtils.isEmpty(newPaths)) {
            assert false;
            taintArcs = oldPaths;
          } else {
            // Only paths dropped since last time need removal; for old {a, b} and new {b, c}, the
            // function's taints at a are removed, while b and c were already replaced by the put
            // above.
            taintArcs = CollectionUtils.subtract(oldPaths, newPaths);
          }

          if (!taintArcs.isEmpty() && updateNode(function, key, taintArcs, log)) {
            changedNodes.add(key);
          }
        }
      }

      // The index is replaced before compaction, so it holds paths resolved under the limits in
      // force before compact runs.
      origins.put(function, newTaints);
      for (NodeTaints node2 : update) {
        node2.compact(log);
      }

      return changedNodes;
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * Resolves the recorded paths again against the current limits of each node.
   */
  private void refreshPaths(Map<ClassDescriptor, Set<ElementPath>> taints0) {
    for (Map.Entry<ClassDescriptor, Set<ElementPath>> entry : taints0.entrySet()) {
      ClassDescriptor global = entry.getKey();
      Set<ElementPath> oldPaths = entry.getValue();
      AccessPathLimits limit = nodeFor(global).getLimit();
      Set<ElementPath> newPaths = new HashSet<>();

      for (ElementPath path : oldPaths) {
        ElementPath newEntry = LocationUtils.resolvePath(global.getLanguage(), path, limit, 0);
        if (newEntry != null) {
          newPaths.add(newEntry);
        }
      }

      // Paths that no longer resolve are dropped, and paths that now resolve to the same key
      // collapse into one.
      entry.setValue(newPaths);
    }
  }

  public void clear() {
    lock.writeLock().lock();
    try {
      nodes.clear();
      origins.clear();
      blocked.clear();
    } finally {
      lock.writeLock().unlock();
    }
  }

  private NodeTaints getNodeOrNull(ClassDescriptor node) {
    return nodes.get(node);
  }

  /**
   * An unseen node gets a new NodeTaints with default limits, registered in the map.
   */
  private NodeTaints nodeFor(ClassDescriptor node) {
    NodeTaints nodeTaints = nodes.get(node);
    if (nodeTaints == null) {
      nodeTaints = new NodeTaints(node);
      nodes.put(node, nodeTaints);
    }

    return nodeTaints;
  }

  /**
   * Removes taints from the node originating at the given function.
   * Does not update the origins registry.
   */
  private boolean updateNode(FunctionDescriptor function, ClassDescriptor node,
                             Collection<ElementPath> paths, TraceLog log) {
    NodeTaints nodeTaints = getNodeOrNull(node);
    if (nodeTaints == null) {
      assert false;
      return false;
    } else {
      return updateNodeWith(nodeTaints, function, node, paths, log);
    }
  }

  private boolean updateNodeWith(NodeTaints taints, FunctionDescriptor func,
                                 ClassDescriptor node, Collection<ElementPath> paths, TraceLog log) {
    boolean boo = taints.updateFromCollection(func, paths, log);
    if (boo) {
      if (taints.isEmpty()) {
        // A node left with no taints is dropped from the store, so its next use starts again from
        // default limits.
        nodes.remove(node);
      }
    } else {
      assert !taints.isEmpty();
    }

    return boo;
  }

  @Marker2
  public Map<ElementPath, ? extends TaintNode> getPaths(ClassDescriptor node) {
    lock.readLock().lock();
    try {
      NodeTaints nodeTaints = getNodeOrNull(node);
      if (nodeTaints == null) {
        // Unknown nodes give an empty map, and known nodes give a copy of their path map.
        return Collections.emptyMap();
      }

      return nodeTaints.getPathMap();
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Returns taints for a target.
   */
  @Nullable
  @Marker2
  public TaintNode getResult(FieldRead read0) {
    lock.readLock().lock();
    try {
      NodeTaints nodeTaints = getNodeOrNull(read0.getOwner());
      // Null when the owner has no taints or the resolved access path has no entry.
      return nodeTaints == null ? null : nodeTaints.getResultFor(read0.getAccessPath());
    } finally {
      lock.readLock().unlock();
    }
  }
}
