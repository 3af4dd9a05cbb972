/*
 * Caches computed taint sets per path key and per depth, one slot per depth in a fixed-size list
 * for each key. store reads a slot without locking, then re-checks it under one of 257 striped
 * locks. The first set stored for a slot wins, and later callers get that one. With
 * TaintCalculator.enabled set, sets are wrapped in soft references backed by an id-keyed registry;
 * otherwise the map holds values weakly.
 */
package cn.com.solbevel;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class TaintCache {
    TaintCache(TaintCalculator calculator) {
        for (int i = 0; i < LOCK_STRIPES; ++i) {
            locks.add(new ReentrantLock());
        }

        boolean enabled = TaintCalculator.enabled;
        if (enabled) {
            pathCache = new ConcurrentHashMap<PathKey, List<ValueHandle<TaintSet>>>();
            CacheRegistry.createTerminalSetCache(calculator);
        } else {
            pathCache = new MapMaker().weakValues().makeMap();
        }
    }

    /**
     * Depth must be at least 1 because slot depth - 1 is read. A node that is not a TaintIterable
     * is never cached and gives null.
     */
    public TaintSet lookup(TaintNode node, int depth) {
        if (!(node instanceof TaintIterable)) {
            return null;
        }
        PathKey key = ((TaintIterable) node).getPathKey();
        List<ValueHandle<TaintSet>> depthRecords = pathCache.get(key);
        if (depthRecords != null && depth <= depthRecords.size()) {
            ValueHandle<TaintSet> ref = depthRecords.get(depth - 1);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }

    public TaintSet store(TaintIterable node, int depth, TaintSet records) {
        PathKey key = node.getPathKey();
        List<ValueHandle<TaintSet>> refs = ThreadPools.getOrPutIfAbsent(pathCache, key,
                Arrays.<ValueHandle<TaintSet>>asList(new ValueHandle[LocationUtils.defaultDepth - 1]));
        ValueHandle<TaintSet> tRef = refs.get(depth - 1);
        if (tRef != null) {
            return tRef.get();
        }

        int i = key.hashCode() + depth;

        // striped lock guarding the slot of this key and depth
        Lock lock = locks.get(Math.abs(i % LOCK_STRIPES));
        lock.lock();
        try {
            tRef = refs.get(depth - 1);
            if (tRef == null) {
                refs.set(depth - 1, wrapSet(records));
                return records;
            }
        } finally {
            lock.unlock();
        }
        return tRef.get();
    }

    private ValueHandle<TaintSet> wrapSet(TaintSet records) {
        if (TaintCalculator.enabled) {
            Long id = idGenerator.getAndIncrement();
            SoftTaintRef ref = new SoftTaintRef(records, id);
            CacheRegistry.putTerminalSet(id, records);
            return ref;
        }
        return new StrongRef<TaintSet>(records);
    }

    public void clear() {
        CacheRegistry.destroyTerminalSetCache();
    }

    private static AtomicLong idGenerator = new AtomicLong();

    private static final int LOCK_STRIPES = 257;
    private final ArrayList<Lock> locks = new ArrayList<Lock>(LOCK_STRIPES);
    private ConcurrentMap<PathKey, List<ValueHandle<TaintSet>>> pathCache;
}
