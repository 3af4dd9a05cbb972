/*
 * Collects, for each storage, the other storages of its set that its accessing functions read,
 * then groups them into strongly connected sets. Many pool threads call visit at once, so the map
 * and its value sets are concurrent. getSortedSets reads the map as it stands, so it only sees
 * dependencies recorded by visits that have already finished.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Orders the storages whose constants are inferred. Each function that accesses a storage is
 * visited with that storage and the whole set; another storage of the set that the function reads
 * must be resolved first. Storages that need each other form one set. One sorter is shared by the
 * pool threads that visit the functions.
 */
class ConstantOrderVisitor extends DefaultNodeVisitor<Pair<ClassDescriptor, Set<ClassDescriptor>>, Void> {
    private final Set<ClassDescriptor> classes;
    private final Map<ClassDescriptor, Set<ClassDescriptor>> dependencies = new ConcurrentHashMap<>();

    ConstantOrderVisitor(Set<ClassDescriptor> classes) {
        this.classes = classes;
    }

    @Override
    public Void visit(Expression expression, Pair<ClassDescriptor, Set<ClassDescriptor>> p) {
        ClassDescriptor used = CallGraph.methodOf(expression);
        // A self-reference or a storage outside the given set adds no edge, so the graph only
        // links members of p's right-hand set.
        if (used != null && used != p.getLeft() && p.getRight().contains(used)) {
            // computeIfAbsent on a ConcurrentHashMap creates each key set atomically, so two
            // threads recording for the same storage add to one shared set.
            this.dependencies.computeIfAbsent(p.getLeft(), k -> ConcurrentHashMap.newKeySet()).add(used);
        }
        // This always delegates to super, whether or not an edge was added.
        return super.visit(expression, p);
    }

    /**
     * The sets in the order they can be resolved: each after the sets it depends on.
     */
    List<Set<ClassDescriptor>> getSortedSets() {
        List<Set<ClassDescriptor>> sorted = new ArrayList<>();
        for (Set<Object> component : new SccGraph(this.dependencies).components(this.classes)) {
            // The raw cast is unchecked. The components hold the ClassDescriptor objects that were
            // used as keys and members of dependencies.
            sorted.add((Set) component);
        }
        return sorted;
    }
}
