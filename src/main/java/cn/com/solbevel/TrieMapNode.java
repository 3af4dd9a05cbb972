/*
 * One level of a trie keyed by T. Each node stores its own key, an optional value and a map from
 * child key to child node that is created only when needed. Lookups return null or false while the
 * map is absent, so a leaf carries no map at all.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;

/**
 * A trie node. A null value means the node holds nothing, and children stays null until the first
 * child is added.
 */
public class TrieMapNode<T, V> implements Serializable
{
    /**
     * The key on the edge into this node. toString prints it in brackets, and a null key prints as
     * an empty pair.
     */
    final T key;
    /**
     * Left package-private so TrieMap can create the map on demand.
     */
    SmallMap<T, TrieMapNode<T, V>> children;

    private V value;

    public TrieMapNode(T key)
    {
        this.key = key;
        this.children = null;
        this.value = null;
    }

    public V getValue() {
        return value;
    }

    public void setValue(final V value) {
        this.value = value;
    }

    public boolean hasChild(final T key) {
        // A missing map and a missing key both give false, so callers need not check children
        // first.
        return children != null && children.containsKey(key);
    }

    public TrieMapNode<T, V> getChild(final T key) {
        // Null both when the node has no map and when the map has no such key.
        return children == null ? null : children.get(key);
    }

    /**
     * Null, not an empty collection, when no child was ever added.
     */
    public Collection<TrieMapNode<T, V>> getChildren() {
        return children == null ? null : children.values();
    }

    @Override
    public String toString() {
        return "[" + (key == null ? "" : key.toString())+ "]";
    }
}
