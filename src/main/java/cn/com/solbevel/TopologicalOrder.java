/*
 * Gives functions a position in a depth-first reverse postorder over their out-neighbours, and
 * uses it to break ties left by the superclass count comparison. The order is built once in the
 * constructor. Roots and children are both visited in compareByDepth order. Nodes outside the set
 * are skipped, and the visited set stops revisits and cycles.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TopologicalOrder extends MethodWorkQueue {
    private final Map<FunctionDescriptor, Integer> indexMap = new IdentityHashMap<FunctionDescriptor, Integer>();

    TopologicalOrder(@NotNull PersistentSet<FunctionDescriptor> all) {
        super(all);
        int i = 0;
        for (FunctionDescriptor node : sortNodes()) {
            indexMap.put(node, i++);
        }
    }

    @Override
    protected int compareByCount(FunctionDescriptor o1, FunctionDescriptor o2) {
        int result = super.compareByCount(o1, o2);
        if (result != 0) {
            return result;
        }

        // A function missing from the map counts as index 0. Indexes are small and non-negative,
        // so the subtraction cannot overflow.
        Integer index1 = indexMap.getOrDefault(o1, 0);
        Integer index2 = indexMap.getOrDefault(o2, 0);
        return index1 - index2;
    }

    @NotNull
    private LinkedList<FunctionDescriptor> sortNodes() {
        LinkedList<FunctionDescriptor> output = new LinkedList<FunctionDescriptor>();
        VisitedSet<FunctionDescriptor> visitedSet = new VisitedSet<FunctionDescriptor>();
        List<FunctionDescriptor> ordered = new ArrayList<FunctionDescriptor>(all);
        Collections.sort(ordered, this::compareByDepth);
        for (FunctionDescriptor node : ordered) {
            visitNode(node, visitedSet, output);
        }
        return output;
    }

    private void visitNode(FunctionDescriptor node, Set<FunctionDescriptor> visitedSet,
                           LinkedList<FunctionDescriptor> output) {
        if (!all.contains(node) || !visitedSet.add(node)) {
            return;
        }
        List<FunctionDescriptor> children = new ArrayList<FunctionDescriptor>(node.getOutNeighbors());
        Collections.sort(children, this::compareByDepth);
        for (FunctionDescriptor child : children) {
            visitNode(child, visitedSet, output);
        }
        // Adding a node only after its children puts it in front of them. For A→B→C, C goes in
        // first, then B, then A, giving A=0, B=1, C=2.
        output.addFirst(node);
    }
}
