/*
 * Every function pushed or popped must carry some flag in the graph's scheduler, which assertions
 * check. prepare must run before pop or isEmpty, because the queue is null until then. Ranks are
 * fixed at that moment, so later degree changes do not reorder the queue.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

/*
  Worklist of functions. Functions pushed before prepare() are kept in a pending set;
  afterwards they are polled in the order of ranks computed from in/out degree,
  unique name, location and hash code.
 */
class FunctionWorklist {

    private Set<FunctionDescriptor> pending;
    private PriorityBlockingQueue<FunctionDescriptor> queue;

    private final Comparator<FunctionDescriptor> order;

    final CallGraph graph;

    FunctionWorklist(CallGraph common) {
        this.graph = common;
        this.pending = Collections.synchronizedSet(new LinkedHashSet<>());
        this.queue = null;

        // Fewer in-edges sort first. With equal in-degree, more out-edges sort first, then unique
        // name, then location when both have one, then hash code. E.g. equal in-degrees with
        // out-degrees 5 and 3 put the function with 5 first.
        order = (a, b) -> {
            int aInDegree = a.getInEdges().size();
            int aOutDegree = a.getOutEdges().size();
            int bInDegree = b.getInEdges().size();
            int bOutDegree = b.getOutEdges().size();
            if (aInDegree < bInDegree) {
                return -1;
            } else if (aInDegree == bInDegree) {
                if (aOutDegree == bOutDegree) {
                    int nameCompare = a.getUniqueName().compareTo(b.getUniqueName());
                    if (nameCompare == 0) {
                        int locCompare = 0;
                        if (a.getLocation() != null && b.getLocation() != null) {
                            locCompare = a.getLocation().compareLocation(b.getLocation());
                        }
                        if (locCompare == 0) {
                            return Integer.compare(a.hashCode(), b.hashCode());
                        } else {
                            return locCompare;
                        }
                    } else {
                        return nameCompare;
                    }
                } else {
                    return bOutDegree - aOutDegree;
                }
            } else {
                return 1;
            }
        };
    }

    public void prepare(Collection<FunctionDescriptor> fms) {
        Map<FunctionDescriptor, Integer> ranks = computeRanks(fms);
        // Every function queued must be in fms, since a missing rank unboxes null and throws.
        // Ranks are small non-negative indices, so subtracting them cannot overflow.
        this.queue = new PriorityBlockingQueue<>(Math.max(10, pending.size()),
                (a, b) -> ranks.get(a) - ranks.get(b));
        this.queue.addAll(pending);
        // Setting pending to null switches push to the queue.
        this.pending = null;
    }

    public void push(FunctionDescriptor meta) {
        assert graph.scheduler.hasAnyFlag(meta);

        if (pending != null) {
            pending.add(meta);
        } else {
            boolean added = queue.add(meta);
            assert added;
        }
    }

    public FunctionDescriptor pop() {
        FunctionDescriptor meta = queue.poll();
        assert meta == null || graph.scheduler.hasAnyFlag(meta);
        return meta;
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    private Map<FunctionDescriptor, Integer> computeRanks(Collection<FunctionDescriptor> functions) {
        Map<FunctionDescriptor, Integer> result = new HashMap<>(functions.size());
        FunctionDescriptor[] sortedFuncs = functions.toArray(new FunctionDescriptor[functions.size()]);
        Arrays.sort(sortedFuncs, order);
        int value = 0;
        for (FunctionDescriptor fm : sortedFuncs) {
            result.put(fm, value++);
        }
        return result;
    }

}
