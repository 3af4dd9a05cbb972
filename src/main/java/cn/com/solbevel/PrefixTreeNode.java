/*
 * Mutable trie node whose value and child map can both be replaced after construction. A node
 * turns from a leaf into a branch when setChildren gives it a map. Equality and hashing compare
 * the value and the children deeply, so they recurse through the whole subtree below the node.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Objects;

/**
 * A node of PrefixTree: an optional value and the child nodes by key element. A null children map
 * makes the node a leaf.
 */
final class PrefixTreeNode<T> {

    private T value;
    private HashMap<Object, PrefixTreeNode<T>> children;

    PrefixTreeNode(T value) {
        this(value, null);
    }

    PrefixTreeNode(T value, HashMap<Object, PrefixTreeNode<T>> children) {
        this.value = value;
        this.children = children;
    }

    /**
     * A new child map holding the single entry key -> child.
     */
    static <T> HashMap<Object, PrefixTreeNode<T>> childMap(Object key, PrefixTreeNode<T> child) {
        // PrefixTree.newMap supplies the map, so every child map in the tree is made the same way.
        HashMap<Object, PrefixTreeNode<T>> map = PrefixTree.newMap();
        map.put(key, child);
        return map;
    }

    T getValue() {
        return value;
    }

    void setValue(T value) {
        this.value = value;
    }

    HashMap<Object, PrefixTreeNode<T>> getChildren() {
        return children;
    }

    /**
     * Returns the map just set, so a caller can fill it.
     */
    HashMap<Object, PrefixTreeNode<T>> setChildren(HashMap<Object, PrefixTreeNode<T>> children) {
        this.children = children;
        return children;
    }

    boolean isLeaf() {
        // A map that is present but empty still counts as a branch, not a leaf.
        return children == null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PrefixTreeNode && Objects.equals(value, ((PrefixTreeNode<?>) o).value)
                && Objects.equals(children, ((PrefixTreeNode<?>) o).children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, children);
    }
}
