package cn.com.solbevel;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Trie (prefix tree) mapping sequences of keys to values.
 * <p>
 * The children of each node are kept in a SmallMap.
 * */
public class TrieMap<T, V> implements Serializable {
    /**
     * The root stands for the empty key sequence; its null key is written as an empty path
     * element.
     */
    protected final TrieMapNode<T, V> root = new TrieMapNode<T, V>(null);

    /** The object used to separate each map key component in logging output.
     * This must be an object who's toString representation can provide a
     * separator string.
     *
     * @see #join(java.util.ArrayList) */
    private T separator;

    /** Override to provide normalization of keys.
     * The default implementation returns the keys unmodified.  */
    public T[] normalize(T[] keys) {
        return keys;
    }

    public V get(T[] keys) {
        return find(keys);
    }

    /** Adds a value at the given set of keys.
    * @param keys the array of key that identify the node
    * @param value  what the node is to have
    * @return true if the value has been stored; false if there is already a value in the target node. */
    public boolean put(T[] keys, V value) {
        // Keys are normalized before walking, as in find, so both agree on the path. An empty key
        // array targets the root node.
        final T[] normalizedKeys = this.normalize(keys);
        TrieMapNode<T, V> parent = root;
        for (int i = 0; i < normalizedKeys.length; ++i) {
            // Children maps are created lazily; leaf nodes keep a null map.
            if (parent.children == null) {
                parent.children = new SmallMap<T, TrieMapNode<T, V>>();
            }  // Need a children map to continue

            TrieMapNode<T, V> child = parent.getChild(normalizedKeys[i]);
            if (child == null) {
                child = new TrieMapNode<>(normalizedKeys[i]);
                parent.children.put(normalizedKeys[i], child);
            }  // Need a child node to continue

            parent = child;
        }

        // An existing value is never replaced. A null value leaves the node empty, so a later put
        // can still fill it.
        if (parent.getValue() == null) {
            parent.setValue(value);
            return true;
        }
        return false;
    }

    /**
     * Returns null both when the path is missing and when the node at its end holds no value.
     */
    public V find(T[] keys) {
        final T[] normalizedKeys = this.normalize(keys);
        TrieMapNode<T, V> lastMatch = root;
        for (int i = 0; i < normalizedKeys.length; ++i) {
            lastMatch = lastMatch.getChild(normalizedKeys[i]);
                if (lastMatch == null) {
                    return null;
                }
        }
        return lastMatch.getValue();
    }

    public Writer write(Writer wtr, T sep) throws IOException {
        // The separator is kept in a field for join, so each write replaces the one used by the
        // previous call.
        separator = sep;
        writeNode(root, new ArrayList<>(), wtr);
        return wtr;
    }

    private String join(final ArrayList<String> elements) {
        StringBuilder path = new StringBuilder();
        for (int e = 0; e < elements.size(); ++e) {
            path.append(elements.get(e));
            // The first element is the root's empty key, so no separator follows it: ["", "a",
            // "b", "c"] with "/" gives "a/b/c".
            if (e > 0 && e < elements.size() - 1) {
                path.append(separator);
            }
        }
        return path.toString();
    }

    private void writeNode(TrieMapNode<T, V> tn, ArrayList<String> path, Writer wtr) throws IOException {
        // Each node pushes its key and pops it on both exits, so the shared path always matches
        // the current depth.
        path.add(tn.key == null ? "" : tn.key.toString());
        if (tn.getValue() != null) {
            wtr.write(join(path) + " : " + tn.getValue().toString() + "\n");
        }

        Collection<TrieMapNode<T, V>> children = tn.getChildren();
        if (children == null) {
            path.remove(path.size() - 1);
            return;
        }

        for (TrieMapNode<T, V> child : children) {
            writeNode(child, path, wtr);
        }
        path.remove(path.size() - 1);
    }
}
