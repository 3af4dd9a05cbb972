/*
 * Finds the strongly connected components of a control-flow graph with Tarjan's algorithm. Blocks
 * get preorder indexes from a counter, and low-link values track the smallest index reachable
 * among blocks still on the stack. A block whose low-link equals its index pops its component off
 * the shared stack. Only components of two or more blocks are recorded, each member mapping to the
 * same list; a single block, even one with an edge to itself, is absent from the result.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SccFinder {

    private Graph graph;

    /**
     * Blocks visited but not yet assigned to a component; push and pollFirst both work at the
     * head.
     */
    private Deque<BasicBlock> stack;

    private Map<BasicBlock, Integer> index;

    private Map<BasicBlock, Integer> lowLink;

    private int counter;

    public SccFinder(Graph graph) {
        this.graph = graph;
        stack = new LinkedList<>();
        // A capacity of size*4/3 keeps the maps under the default 0.75 load factor without
        // rehashing; for example, 30 blocks give 40.
        index = new HashMap<>(graph.size() * 4 / 3);
        lowLink = new HashMap<>(graph.size() * 4 / 3);
    }

    public Map<BasicBlock, List<BasicBlock>> findComponents() {
        Map<BasicBlock, List<BasicBlock>> components =
                new HashMap<>(graph.size() * 4 / 3);
        for (BasicBlock v : graph) {
            // A null index marks an unvisited block; indexes start at 1 because the counter is
            // pre-incremented.
            if (index.get(v) == null) {
                strongConnect(v, components);
            }
        }
        return components;
    }

    public void strongConnect(BasicBlock v, Map<BasicBlock,
            List<BasicBlock>> components) {
        stack.push(v);
        index.put(v, ++counter);
        lowLink.put(v, counter);
        for (BasicBlock w : v.getSuccs()) {
            if (index.get(w) == null) {
                // Recursion depth grows with the longest chain of unvisited successors.
                strongConnect(w, components);
                lowLink.put(v, Math.min(lowLink.get(v), lowLink.get(w)));
            } else if (stack.contains(w)) {
                lowLink.put(v, Math.min(lowLink.get(v), index.get(w)));
            }
        }
        if (index.get(v).equals(lowLink.get(v))) {
            List<BasicBlock> component = new ArrayList<>();
            BasicBlock w = null;
            do {
                w = stack.pollFirst();
                if (w == null) {
                    break;
                }
                component.add(w);
            } while (w != v);
            if (component.size() > 1) {
                for (BasicBlock e : component) {
                    components.put(e, component);
                }
            }
        }
    }

}
