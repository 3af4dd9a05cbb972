/*
 * Holds call resolution targets keyed by their function, so a later target for the same function
 * is ignored, and queues each accepted one for WorklistIterator. Adding an AlternativeCall
 * registers its scope on its context call, and propagate then refreshes the given declaration.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Worklist of call resolution targets, at most one per function.
 */
class NodeWorklist implements Iterable<ResolutionTarget> {
    private final Map<FunctionDescriptor, ResolutionTarget> nodesByFunction = new LinkedHashMap<>();

    /**
     * Drained by WorklistIterator.
     */
    final Queue<ResolutionTarget> queue = new LinkedList<>();

    /**
     * Collects the targets of {@code callSite} from all collectors and adds them in sorted order.
     */
    <T> void propagate(T callSite, List<? extends CallCollector<T>> collectors, FunDecl problematic) {
        List<ResolutionTarget> candidates = new ArrayList<>();
        for (CallCollector<T> collector : collectors) {
            collector.collectInvocations(candidates, callSite);
        }
        // Sorting before adding decides which target wins when several share a function, since
        // only the first is kept.
        Collections.sort(candidates, new CandidateOrder());
        if (this.addAllNodes(candidates)) {
            if (problematic != null)
                problematic.refresh();
        }
    }

    /**
     * @return true if some added node is an alternative call
     */
    boolean addAllNodes(Collection<ResolutionTarget> nodes) {
        boolean changed = false;
        for (ResolutionTarget resolutionTarget : nodes) {
            if (this.addNode(resolutionTarget)) {
                changed = true;
            }
        }
        return changed;
    }

    boolean addNode(ResolutionTarget newNode) {
        FunctionDescriptor key = newNode.getMethod();
        // Targets whose function is an IntTypeSymbol are not queued.
        if (key instanceof IntTypeSymbol)
            return false;

        if (nodesByFunction.containsKey(key)) return false;
        nodesByFunction.put(key, newNode);
        queue.add(newNode);
        if (newNode instanceof AlternativeCall) {
            AlternativeCall top = (AlternativeCall) cn.com.solbevel.util.CompareUtils.cast(newNode);
            top.getContext().addAltCall(top.getScope());
            return true;
        }
        return false;
    }

    @Override
    public Iterator<ResolutionTarget> iterator() {
        return new WorklistIterator(this);
    }

    /**
     * Live view of the map's values in insertion order.
     */
    Collection<ResolutionTarget> getNodes() {
        return this.nodesByFunction.values();
    }

}
