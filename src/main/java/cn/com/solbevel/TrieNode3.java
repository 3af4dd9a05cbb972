package cn.com.solbevel;

import java.util.HashMap;
import java.util.Objects;

/**
 * A node of PrefixTree: an optional value and the child nodes by key element. A null children map
 * makes the node a leaf.
 */
final class TrieNode3<T> {

    private T value;
    private HashMap<Object, TrieNode3<T>> children;

    TrieNode3(T value) {
        this(value, null);
    }

    TrieNode3(T value, HashMap<Object, TrieNode3<T>> children) {
        this.value = value;
        this.children = children;
    }

    /**
     * A new child map holding the single entry key -> child.
     */
    static <T> HashMap<Object, TrieNode3<T>> childMap(Object key, TrieNode3<T> child) {
        HashMap<Object, TrieNode3<T>> map = PrefixTree.newMap();
        map.put(key, child);
        return map;
    }

    T getValue() {
        return value;
    }

    void setValue(T value) {
        this.value = value;
    }

    HashMap<Object, TrieNode3<T>> getChildren() {
        return children;
    }

    /**
     * Returns the map just set, so a caller can fill it.
     */
    HashMap<Object, TrieNode3<T>> setChildren(HashMap<Object, TrieNode3<T>> children) {
        this.children = children;
        return children;
    }

    boolean isLeaf() {
        return children == null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrieNode3 && Objects.equals(value, ((TrieNode3<?>) o).value)
                && Objects.equals(children, ((TrieNode3<?>) o).children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, children);
    }
}
