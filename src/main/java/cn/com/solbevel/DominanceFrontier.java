/*
 * Numbers the reachable nodes in postorder with an iterative depth-first walk over the successor
 * graph. It then finds each node's immediate dominator by repeated reverse-postorder passes until
 * nothing changes. Finally, for each join node it walks from every predecessor up the dominator
 * tree to build the frontiers. The two graphs must describe the same edges in opposite directions,
 * and nodes unreachable from the roots are left out.
 */
package cn.com.solbevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The dominance frontier of each node reached from the roots: the nodes where a value set in that
 * node meets values from paths that do not pass through it. The first graph gives each node's
 * predecessors, the second its successors; several roots hang under one virtual root.
 */
public final class DominanceFrontier {

    private DominanceFrontier() {
    }

    public static <N> Map<N, Set<N>> compute(OperationGraph<N> predecessors, OperationGraph<N> successors, Iterator<N> roots) {
        // The iterator is drained once so that the roots can be walked and tested repeatedly.
        List<N> rootList = new ArrayList<>();
        roots.forEachRemaining(rootList::add);
        List<N> order = new ArrayList<>();
        Set<N> seen = new HashSet<>();
        // With one shared seen set, a node reached from two roots is numbered only once, under the
        // first root that reaches it.
        for (N root : rootList) {
            postorder(successors, root, seen, order);
        }
        Map<N, Integer> number = new HashMap<>();
        for (int i = 0; i < order.size(); i++) {
            number.put(order.get(i), i);
        }
        // Nodes are numbered in postorder; the virtual root takes the highest number.
        int virtualRoot = order.size();
        // idom holds postorder numbers, and -1 marks a node that has no dominator yet.
        int[] idom = new int[virtualRoot + 1];
        Arrays.fill(idom, -1);
        idom[virtualRoot] = virtualRoot;
        for (N root : rootList) {
            // Each root is dominated directly by the virtual root, which lets intersect meet
            // across separate roots.
            idom[number.get(root)] = virtualRoot;
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            // Going from the highest number down is reverse postorder, so every predecessor except
            // those along back edges gets its dominator first.
            for (int i = virtualRoot - 1; i >= 0; i--) {
                if (rootList.contains(order.get(i))) {
                    continue;
                }
                int newIdom = -1;
                // The successors in the predecessor graph are this node's predecessors.
                for (N pred : predecessors.successors(order.get(i))) {
                    Integer p = number.get(pred);
                    // Unnumbered predecessors, which are unreachable from the roots, and
                    // predecessors without a dominator yet are skipped in this pass.
                    if (p == null || idom[p] == -1) {
                        continue;
                    }
                    newIdom = newIdom == -1 ? p : intersect(idom, p, newIdom);
                }
                if (newIdom != -1 && idom[i] != newIdom) {
                    idom[i] = newIdom;
                    changed = true;
                }
            }
        }
        Map<N, Set<N>> frontier = new LinkedHashMap<>();
        for (int i = 0; i < virtualRoot; i++) {
            List<Integer> preds = new ArrayList<>();
            for (N pred : predecessors.successors(order.get(i))) {
                Integer p = number.get(pred);
                if (p != null) {
                    preds.add(p);
                }
            }
            // Only nodes with at least two numbered predecessors are join points.
            if (preds.size() < 2) {
                continue;
            }
            for (int runner : preds) {
                // Example: for join J with idom D, the walk from predecessor A adds J to the
                // frontier of A, then of idom(A), and so on until it reaches D.
                while (runner != idom[i] && runner != virtualRoot) {
                    frontier.computeIfAbsent(order.get(runner), k -> new LinkedHashSet<>()).add(order.get(i));
                    runner = idom[runner];
                }
            }
        }
        // A node with an empty frontier has no key in the map.
        return frontier;
    }

    private static int intersect(int[] idom, int a, int b) {
        // A dominator always has a higher postorder number, so moving the lower side upward meets
        // at the common dominator. Example: a=2, b=5, idom[2]=4 and idom[4]=5 gives 2, then 4,
        // then 5.
        while (a != b) {
            while (a < b) {
                a = idom[a];
            }
            while (b < a) {
                b = idom[b];
            }
        }
        return a;
    }

    private static <N> void postorder(OperationGraph<N> graph, N root, Set<N> seen, List<N> order) {
        if (!seen.add(root)) {
            return;
        }
        // Explicit stacks of nodes and their successor iterators replace recursion, avoiding deep
        // call chains on long paths.
        Deque<N> nodes = new ArrayDeque<>();
        Deque<Iterator<N>> successors = new ArrayDeque<>();
        nodes.push(root);
        successors.push(graph.successors(root).iterator());
        while (!nodes.isEmpty()) {
            Iterator<N> it = successors.peek();
            if (it.hasNext()) {
                N next = it.next();
                if (seen.add(next)) {
                    nodes.push(next);
                    successors.push(graph.successors(next).iterator());
                }
            } else {
                successors.pop();
                // A node is emitted only once all of its successors are exhausted, which yields
                // postorder.
                order.add(nodes.pop());
            }
        }
    }
}
