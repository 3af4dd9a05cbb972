/*
 * Builds a graph of access paths. Each location has a root node, and child nodes hang off it by
 * path-element labels. addAlias links every node matching the left path to every node matching the
 * right path by a wildcard edge with an optional condition. Missing path segments are created on
 * demand, with a node budget for each addAlias call. After facts have been propagated onto the
 * nodes, query walks a path down the graph and reports the facts at the deepest reached nodes as
 * aliased locations.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AliasGraph {
    /**
     * Number of new nodes a single addAlias call may create before newNode throws.
     */
    private static final int GROWTH_STEP = 50;

    final Map<Location, AliasNode> nodes = new HashMap<>();
    private int nodeCount = 0;
    private int nodeLimit = 0;

    @NotNull
    public PersistentSet<AliasedLoc> query(AccessPathRef ref) {
        AliasNode node = nodes.get(ref.base);
        if (node == null) {
            return PersistentSet.empty();
        }
        return queryNode(node, ref.path, ref);
    }

    @NotNull
    private PersistentSet<AliasedLoc> queryNode(AliasNode node, ElementPath path, AccessPathRef key) {
        PersistentSet<AliasedLoc> result = PersistentSet.empty();
        if (path != ElementPath.EMPTY) {
            PathElement elem = path.first();
            ElementPath next = path.withoutFirst();
            for (AliasGraphEdge edge : node.getEdges()) {
                if (edge.getLabel().equals(elem)) {
                    PersistentSet<AliasedLoc> onChild = queryNode(edge.getTarget(), next, key);
                    result = result.plusAll(onChild);
                }
            }
        }
        // Facts are read only where no matching edge led further. For a query [f, g] where f's
        // node has no g edge, the recursion at f's node gets path [g], finds nothing below, and
        // extends each fact there by [g].
        if (result.isEmpty()) {
            for (AliasFact fact : node.getFacts()) {
                AccessPathRef newTarget = fact.extend(path);
                // Skipping the query itself keeps a location from being reported as its own alias.
                if (!key.equals(newTarget)) {
                    result = result.plus(new MultiValueSource(newTarget, key, fact.getConditions()));
                }
            }
        }
        return result;
    }

    public void addAlias(@NotNull AccessPathRef left, @NotNull AccessPathRef right, @Nullable AliasOperation condition) {
        if (AliasAnalyzer.withElement(left, ElementPath.WILDCARD).equals(right)) {
            // right is just left dereferenced: no alias is recorded
            return;
        }
        // The budget resets on each call: the call may create at most GROWTH_STEP nodes beyond
        // those already counted.
        nodeLimit = nodeCount + GROWTH_STEP;
        Set<AliasNode> leftNodes = nodesFor(left);
        Set<AliasNode> rightNodes = nodesFor(right);
        for (AliasNode leftNode : leftNodes) {
            for (AliasNode rightNode : rightNodes) {
                leftNode.addEdge(new AliasGraphEdge(rightNode, ElementPath.WILDCARD, condition));
            }
        }
    }

    @NotNull
    private AliasNode newNode() {
        if (nodeCount++ < nodeLimit) {
            return new AliasNode();
        }
        throw new MessageException("growth size");
    }

    @NotNull
    private Set<AliasNode> nodesFor(AccessPathRef ref) {
        AliasNode root = nodes.get(ref.base);
        if (root == null) {
            root = newNode();
            nodes.put(ref.base, root);
        }
        return collectNodes(root, ref.path, new HashSet<>());
    }

    @NotNull
    private Set<AliasNode> collectNodes(AliasNode node, ElementPath path, Set<AliasNode> result) {
        if (path == ElementPath.EMPTY) {
            result.add(node);
        } else {
            int size = result.size();
            PathElement elem = path.first();
            ElementPath next = path.withoutFirst();
            for (AliasGraphEdge edge : node.getEdges()) {
                if (edge.getLabel().equals(elem)) {
                    collectNodes(edge.getTarget(), next, result);
                }
            }
            // No matching edge added a node here, so the rest of the path is created as a new
            // chain below this node.
            if (size == result.size()) {
                result.add(walkPath(node, path));
            }
        }
        return result;
    }

    @NotNull
    private AliasNode walkPath(AliasNode node, ElementPath path) {
        if (path == ElementPath.EMPTY) {
            return node;
        } else {
            AliasNode created = newNode();
            node.addEdge(new AliasGraphEdge(created, path.first(), null));
            return walkPath(created, path.withoutFirst());
        }
    }
}
