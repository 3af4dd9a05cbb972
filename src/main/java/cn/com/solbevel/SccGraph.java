/*
 * Finds strongly connected components with Tarjan's search done iteratively: components() keeps an
 * explicit path deque in place of recursion, and each node's pending iterator records how far its
 * successor scan has got. stateOf creates per-node state on first sight. enter numbers a node from
 * the shared counter and pushes it on the component stack. Because states, stack and counter live
 * on the instance, a later call to components skips every node an earlier call already numbered.
 */
package cn.com.solbevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The strongly connected components of a graph given by each node's successors, found by Tarjan's
 * search. The components come out in reverse topological order: each after every component it
 * reaches.
 */
class SccGraph {
    private final Map<?, ? extends Collection<?>> successors;
    private final Map<Object, NodeState> states = new HashMap<>();
    private final Deque<NodeState> stack = new ArrayDeque<>();
    private int counter = 0;

    SccGraph(Map<?, ? extends Collection<?>> successors) {
        this.successors = successors;
    }

    List<Set<Object>> components(Collection<?> nodes) {
        List<Set<Object>> result = new ArrayList<>();
        for (Object root : nodes) {
            // A negative index marks a node that enter has not yet numbered, so roots reached from
            // an earlier root are skipped here.
            if (stateOf(root).index >= 0) {
                continue;
            }
            Deque<NodeState> path = new ArrayDeque<>();
            path.push(enter(stateOf(root)));
            while (!path.isEmpty()) {
                NodeState node = path.peek();
                if (node.pending.hasNext()) {
                    NodeState next = stateOf(node.pending.next());
                    if (next.index < 0) {
                        path.push(enter(next));
                    } else if (next.onStack) {
                        // A numbered successor still on the stack lies in a component that is not
                        // finished yet, so its index can lower lowLink. One that is off the stack
                        // belongs to a finished component and is ignored.
                        node.lowLink = Math.min(node.lowLink, next.index);
                    }
                    continue;
                }
                // Once all of a node's successors are scanned, popping it stands in for the return
                // of recursive Tarjan, and its lowLink passes up to the node below it on the path.
                path.pop();
                if (!path.isEmpty()) {
                    path.peek().lowLink = Math.min(path.peek().lowLink, node.lowLink);
                }
                // Example: with a->b->a, a gets index 0 and b gets index 1. b sees a on the stack
                // and takes lowLink 0. When b finishes, 0 is not 1, so no component forms and a
                // keeps lowLink 0. When a finishes, 0 equals 0, so b and then a are popped into
                // one set.
                if (node.lowLink == node.index) {
                    Set<Object> component = new LinkedHashSet<>();
                    NodeState member;
                    do {
                        member = this.stack.pop();
                        member.onStack = false;
                        component.add(member.payload);
                    } while (member != node);
                    result.add(component);
                }
            }
        }
        return result;
    }

    private NodeState stateOf(Object node) {
        return this.states.computeIfAbsent(node, n -> new NodeState(this, n));
    }

    private NodeState enter(NodeState node) {
        node.index = this.counter;
        node.lowLink = this.counter++;
        node.onStack = true;
        node.pending = new SuccessorIterator(this.successors.get(node.payload));
        this.stack.push(node);
        return node;
    }
}
