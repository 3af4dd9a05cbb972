/*
 * Finds, for a taint graph node and a step budget, the endpoints reachable within that budget,
 * with up to five summary records for each. calcTerminalSet walks each outgoing path depth-first
 * and recurses on the next node with one step fewer. It extends each child record by the current
 * step, and starts a fresh record at each endpoint reached. Results are cached per node and depth
 * in TaintCache. getKey interns each endpoint and flow element as a numbered TaintKey.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.tuple.Pair;

public class TaintCalculator {
    public TaintCalculator(TaintModel context) {
        this.graphContext = context;
        cache = new TaintCache(this);
    }

    /**
     * The depth is the remaining step budget and must be nonzero; calcTerminalSet itself answers
     * zero with the shared empty set.
     */
    TaintSet calc(TaintNode node, int depth) {
        assert depth != 0;
        return calcTerminalSet(node, depth);
    }

    private TaintSet calcTerminalSet(TaintNode node, int depth) {
        // Checked first at every level, so a forced end stops the whole recursion and its null is
        // passed up, never cached.
        if (ReloadingConfigHolder.isDataFlowResultEndForce()) {
            LoggerHolder.getLogger().error("结果输出超时,数据流结果输出内部跳过");
            return null;
        }

        // A EndpointNode is terminal. Returning null tells the caller to build a record from the edge
        // itself. This check comes before the depth test, so a EndpointNode gives null even at depth 0.
        if (node instanceof EndpointNode) {
            return null;
        }
        if (depth == 0) {
            return EMPTY_SET;
        }

        TaintSet cached = cache.lookup(node, depth);
        if (cached != null) {
            return cached;
        }

        // Every node that is not a EndpointNode is assumed iterable; otherwise this cast throws.
        TaintIterable iterable = (TaintIterable) node;
        Profiler.incrementCounter("Taint.calcTerminalSet");
        TaintSet set = new TaintSet();
        TaintSet taintSet;
        for (TaintPath taintPath : iterable) {
            TaintNode next = taintPath.accept(graphContext);
            if (next == null) {
                continue;
            }
            // This step's flagged count, weight product and combined positive and negative tags
            // are folded into every record returned through this path.
            int offset = taintPath.getTaintSet().countFlagged();
            float weight = taintPath.getTaintSet().getProduct();
            SignedSet carriers = taintPath.getTaintSet().getCombinedType();
            TagSet posEntry = carriers.getPositive();
            TagSet negEntry = carriers.getNegative();
            // True when this node's kind is anything but SINK; only the SINK case runs the
            // constraint check below.
            boolean sinkNode = iterable.kind() != TaintNodeKind.SINK;
            taintSet = calcTerminalSet(next, depth - 1);
            if (taintSet != null) {
                for (Map.Entry<TaintKey, TaintRecord[]> entry : taintSet.records.entrySet()) {
                    TaintKey key = entry.getKey();
                    TaintRecord[] value = entry.getValue();
                    for (TaintRecord record : value) {
                        if (record.depth > depth) {
                            continue;
                        }

                        TagSet positiveStart = new TagSet();
                        TagSet positiveEnd = new TagSet();
                        // For a kind other than SINK, the step's tags are added and the opposite
                        // side removed. With posEntry {a}, negEntry {b} and record.posStart {b},
                        // positiveStart becomes {b, a} minus {b}, which is {a}. In the SINK case
                        // the record's own tags are added last, so they survive the removals.
                        if (sinkNode) {
                            positiveStart.addAll(record.posStart);
                            positiveEnd.addAll(record.posEnd);
                            positiveStart.addAll(posEntry);
                            positiveEnd.addAll(negEntry);
                            positiveStart.removeAll(negEntry);
                            positiveEnd.removeAll(posEntry);
                        } else {
                            positiveStart.addAll(posEntry);
                            positiveEnd.addAll(negEntry);
                            positiveStart.removeAll(record.negEnd);
                            positiveEnd.removeAll(record.negStart);
                            positiveStart.addAll(record.posStart);
                            positiveEnd.addAll(record.posEnd);
                        }

                        TagSet negativeStart = new TagSet();
                        TagSet negativeEnd = new TagSet();
                        if (sinkNode) {
                            negativeStart.addAll(record.negStart);
                            negativeEnd.addAll(record.negEnd);
                            negativeStart.addAll(posEntry);
                            negativeEnd.addAll(negEntry);
                            negativeStart.removeAll(negEntry);
                            negativeEnd.removeAll(posEntry);
                        } else {
                            negativeStart.addAll(posEntry);
                            negativeEnd.addAll(negEntry);
                            negativeStart.removeAll(record.negEnd);
                            negativeEnd.removeAll(record.negStart);
                            negativeStart.addAll(record.negStart);
                            negativeEnd.addAll(record.negEnd);
                        }

                        // In the SINK case, a key with a constraint drops any record whose
                        // negativeStart minus positiveEnd the constraint rejects.
                        if (!sinkNode && key.constraint != null) {
                            TagSet posCtx = new TagSet(negativeStart);
                            posCtx.removeAll(positiveEnd);
                            if (!key.constraint.isCompatible(posCtx, null)) {
                                continue;
                            }
                        }

                        // The extended record is one step deeper and adds this step's flagged
                        // count to its offset. Weights multiply: a 0.5 record through a 0.8 step
                        // becomes 0.4.
                        addRecord(set, key, new TaintRecord(record.depth + 1, record.offset + offset,
                                record.weight * weight, positiveStart, positiveEnd, negativeStart, negativeEnd));
                    }
                }
            } else {
                // A null from a non-terminal means the forced end was reached; stop without caching.
                if (!(next instanceof EndpointNode)) {
                    return null;
                }
                assert next instanceof EndpointNode;
                // An endpoint reached directly starts a record of depth 1 from this step's values,
                // using the entry tags for both start and end.
                TaintKey key = getKey(taintPath, (EndpointNode) next);
                addRecord(set, key, new TaintRecord(1, offset, weight, posEntry, negEntry,
                        posEntry, negEntry));
            }
        }

        // Returns the set that ends up cached, which is an earlier one if another thread stored
        // first.
        return cache.store(iterable, depth, set);
    }

    private static void addRecord(TaintSet set, TaintKey key, TaintRecord record) {
        TaintRecord[] records = set.records.get(key);
        if (records != null) {
            List<TaintRecord> recordList = new ArrayList<>(Arrays.asList(records));
            recordList.add(record);
            Collections.sort(recordList, RECORD_COMPARATOR);
            // merge neighbours of equal weight and cap the list at MAX_RECORDS
            for (int i = 0; i < recordList.size() - 1; ) {
                TaintRecord r1 = recordList.get(i);
                TaintRecord r2 = recordList.get(i + 1);
                if (r1.weight == r2.weight || (i + 1) == MAX_RECORDS) {
                    TaintRecord r = mergeRecords(r1, r2);
                    recordList.set(i, r);
                    recordList.remove(i + 1);
                } else {
                    i++;
                }
            }
            assert recordList.size() <= MAX_RECORDS;
            set.records.put(key, recordList.toArray(new TaintRecord[recordList.size()]));
        } else {
            set.records.put(key, new TaintRecord[]{record});
        }
    }

    /**
     * Positive tags are united and negative tags intersected; depth and offset take the smaller
     * value and weight the larger.
     */
    private static TaintRecord mergeRecords(TaintRecord r1, TaintRecord r2) {
        TagSet positiveStart = new TagSet(r1.posStart);
        TagSet positiveEnd = new TagSet(r1.posEnd);
        TagSet negativeStart = new TagSet(r1.negStart);
        TagSet negativeEnd = new TagSet(r1.negEnd);
        positiveStart.addAll(r2.posStart);
        positiveEnd.addAll(r2.posEnd);
        negativeStart.retainAll(r2.negStart);
        negativeEnd.retainAll(r2.negEnd);

        return new TaintRecord(Math.min(r2.depth, r1.depth), Math.min(r2.offset, r1.offset),
                Math.max(r2.weight, r1.weight),
                positiveStart, positiveEnd, negativeStart, negativeEnd);
    }

    TaintKey getKey(TaintPath taintPath, EndpointNode node) {
        // A SINK endpoint is keyed by the first element of the path's taint set; any other
        // endpoint by the last.
        ListElement flow = node.kind() == TaintNodeKind.SINK ? taintPath.getTaintSet().first() : taintPath.getTaintSet().last();
        Pair<EndpointNode, ListElement> key = Pair.of(node, flow);
        TaintKey existing = keyByPair.get(key);
        if (existing != null) {
            return existing;
        }

        // Ids are reused from freeIds before a new one is drawn from nextId.
        Integer freeId = freeIds.poll();
        if (freeId == null) {
            freeId = nextId.getAndIncrement();
        }

        TaintKey newKey = new TaintKey(freeId, node, flow, taintPath.getSource());
        TaintKey mapped = ThreadPools.getOrPutIfAbsent(keyByPair, key, newKey);
        // Only the thread whose key went in publishes it by id. A losing thread returns its unused
        // id to freeIds and gets the winning key.
        if (mapped == newKey) {
            keyById.put(freeId, newKey);
        } else {
            freeIds.offer(freeId);
        }
        return mapped;
    }

    public TaintKey getKeyById(int id) {
        return keyById.get(id);
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Read by TaintCache when it is built and each time it wraps a set.
     */
    static boolean enabled = true;

    private final TaintModel graphContext;
    private final TaintCache cache;

    /**
     * Shared by every depth-0 call, so any change to it would show in all of them.
     */
    private static final TaintSet EMPTY_SET = new TaintSet();

    private static final int MAX_RECORDS = 5;
    private static final Comparator<TaintRecord> RECORD_COMPARATOR = new TaintRecordComparator();

    private ConcurrentMap<Pair<EndpointNode, ListElement>, TaintKey> keyByPair = new ConcurrentHashMap<>();
    private ConcurrentMap<Integer, TaintKey> keyById = new ConcurrentHashMap<>();
    private ConcurrentLinkedQueue<Integer> freeIds = new ConcurrentLinkedQueue<>();
    private AtomicInteger nextId = new AtomicInteger(0);
}
