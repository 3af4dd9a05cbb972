/*
 * Node of a trie that holds a persistent set of values and a persistent hash map of children keyed
 * by PathElement. Equality compares the cached hash first, then the values and the children.
 * hashCode returns that cached field, which starts at 0 and is not computed here, along with size.
 */
package cn.com.solbevel;

public final class TrieNode<V> {

    PersistentSet<V> values;
    PersistentHashMap<PathElement, TrieNode<V>> children;

    int hash = 0;
    int size = 0;
    boolean shared = false;

    private TrieNode(PersistentSet<V> values) {
        this.values = values;
        this.children = PersistentHashMap.empty();
    }

    /**
     * The copy shares the persistent values and children and copies hash and size; shared stays
     * false in the copy.
     */
    private TrieNode(TrieNode<V> n) {
        this.values = n.values;
        this.children = n.children;
        this.hash = n.hash;
        this.size = n.size;
    }

    final boolean isEmpty() {
        return values.isEmpty() && children.isEmpty();
    }

    /**
     * Identity returns true at once. A differing cached hash rejects early, before the costlier
     * set and map comparisons.
     */
    final boolean sameAs(TrieNode<V> n) {
        if (this == n) {
            return true;
        } else if (n == null || hash != n.hash || !values.equals(n.values) || !children.equals(n.children)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        // The raw cast is needed because the type parameter can't be checked at runtime; sameAs
        // then does the actual comparison.
        if (o instanceof TrieNode<?> && sameAs((TrieNode) o)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return hash;
    }

}
