package cn.com.solbevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.IndentingPrintWriter;
import cn.com.solbevel.util.Transformer;

/**
 * PrefixTree represents a mapping from sequences of elements to values.
 * The elements of the sequences must have consistent hashCode()
 * and equals(Object) methods.
 * <b>Note:</b> This class is not synchronized.  If multiple threads
 * access a tree concurrently, and at least one of the threads
 * modifies it, it <i>must</i> be synchronized externally.
 */
public final class PrefixTree<T> implements Iterable<T> {
    /**
     * A null root means the tree is empty. A node with a null value only marks a path, and it must
     * have children.
     */
    private PrefixTreeNode<T> root = null;

    /**
     * Initial capacity of a newly created child map.
     */
    private static final int DEFAULT_CAPACITY = 4;
    /**
     * Together with LOAD_FACTOR_DENOMINATOR, this sizes copied maps at 4/3 of their entry count,
     * rounded up, so the map does not grow while it is being filled.
     */
    private static final int LOAD_FACTOR_NUMERATOR = 4;
    private static final int LOAD_FACTOR_DENOMINATOR = 3;

    /**
     * Constructs an empty PrefixTree with no elements.
     */
    public PrefixTree() {
        this(null);
    }

    /**
     * Constructs a PrefixTree with the specified root node.
     */
    private PrefixTree(PrefixTreeNode<T> root) {
        this.root = root;
    }

    /**
     * Maps a sequence of elements to a value; a subtree already ending
     * at the sequence is replaced.
     */
    public void add(Iterator<?> seq, T value) {
        this.add(seq, value, null);
    }

    /**
     * Maps a sequence of elements to a value; a subtree already ending
     * at the sequence is replaced.
     *
     * If overwrite is non-null, every value of the replaced subtree is
     * added to it.
     */
    public void add(Iterator<?> seq, T value, Collection<? super T> overwrite) {
        assert value != null;
        // The root is reassigned because addNode returns a newly created node when the tree is
        // empty.
        this.root = addNode(this.root, seq, value, overwrite);
    }

    /**
     * Maps a sequence of elements to a value; a subtree already ending
     * at the sequence is replaced.
     */
    public void add(Iterable<?> seq, T value) {
        this.add(seq, value, null);
    }

    /**
     * Maps a sequence of elements to a value; a subtree already ending
     * at the sequence is replaced.  If overwrite is non-null, every value
     * of the replaced subtree is added to it.
     */
    public void add(Iterable<?> seq, T value, Collection<? super T> overwrite) {
        assert value != null;
        this.root = addNode(this.root, seq.iterator(), value, overwrite);
    }

    /**
     * The recursive worker method for add.
     */
    private static <T> PrefixTreeNode<T> addNode(PrefixTreeNode<T> node,
                                            Iterator<?> seq,
                                            T value,
                                            Collection<? super T> overwrite) {
        if (node == null) {
            // The whole remaining sequence becomes a fresh chain of nodes.
            return createNode(seq, value);
        } else if (!seq.hasNext()) {
            if (overwrite != null) {
                // The values are collected before the subtree is replaced. They include this
                // node's own value, if it has one.
                for (Iterator<T> iter = new PrefixTreeIterator<T>(node); iter.hasNext();) {
                    overwrite.add(iter.next());
                }
            }
            node.setValue(value);
            // Clearing the children drops every longer key that starts with this sequence.
            node.setChildren((HashMap<Object, PrefixTreeNode<T>>) null);
        } else {
            Object dir = seq.next();
            if (node.getChildren() == null) {
                // A node without children gets a new map holding one freshly built chain.
                node.setChildren(PrefixTree.<Object, PrefixTreeNode<T>>newMap())
                    .put(dir, createNode(seq, value));
            } else {
                PrefixTreeNode<T> oldNode = node.getChildren().get(dir);
                PrefixTreeNode<T> newNode = addNode(oldNode, seq, value, overwrite);
                // An existing child is updated in place by the recursion, so only a newly created
                // child has to be inserted.
                if (oldNode == null) {
                    node.getChildren().put(dir, newNode);
                }
            }
        }
        return node;
    }

    /**
     * The workhorse method for addNode.
     */
    private static <T> PrefixTreeNode<T> createNode(Iterator<?> seq, T value) {
        // This builds a chain in which every node but the last has a null value and exactly one
        // child. For example, the sequence [a, b] gives null{a: null{b: value}}.
        if (!seq.hasNext()) {
            return new PrefixTreeNode<T>(value);
        } else {
            return new PrefixTreeNode<T>(null,
                                    PrefixTreeNode.childMap(seq.next(), createNode(seq, value)));
        }
    }

    /**
     * Add an entry for a sequence of keys, while overwriting the value on any
     * existing nodes on the path.
     */
    public void addSequence(Iterator<?> keys, Iterator<? extends T> values) {
        // When no node on the path exists yet, values must yield exactly one more element than
        // keys: one for the root and one per key. For example, keys [a, b] need values [v0, v1,
        // v2].
        this.root = addSequenceNode(root, keys, values);
    }

    /**
     * The recursive worker method for addSequence.
     */
    private static <T> PrefixTreeNode<T> addSequenceNode(PrefixTreeNode<T> node,
                                                    Iterator<?> keys,
                                                    Iterator<? extends T> values) {
        if (node == null) {
            node = createSequenceNode(keys, values);
        } else if (!keys.hasNext()) {
            // The node where keys run out takes the next value, and after that values must be
            // exhausted.
            node.setValue(values.next());
            assert !values.hasNext() : values.next();
            // Dropping the children discards every longer key below this node.
            node.setChildren((HashMap<Object, PrefixTreeNode<T>>) null);
        } else {
            node.setValue(values.next());
            Object key = keys.next();
            if (node.getChildren() == null) {
                node.setChildren(PrefixTree.<Object, PrefixTreeNode<T>>newMap())
                    .put(key, createSequenceNode(keys, values));
            } else {
                PrefixTreeNode<T> oldNode = node.getChildren().get(key);
                PrefixTreeNode<T> newNode = addSequenceNode(oldNode, keys, values);
                if (oldNode == null) {
                    node.getChildren().put(key, newNode);
                }
            }
        }
        return node;
    }

    /**
     * The workhorse method for addSequenceNode.
     */
    private static <T> PrefixTreeNode<T> createSequenceNode(Iterator<?> keys, Iterator<? extends T> values) {
        T value = values.next();
        if (keys.hasNext()) {
            Object key = keys.next();
            PrefixTreeNode<T> child = createSequenceNode(keys, values);
            return new PrefixTreeNode<T>(value, PrefixTreeNode.childMap(key, child));
        } else {
            // Only the last value must be non-null. A null interior value leaves a pass-through
            // node.
            assert value != null;
            assert !values.hasNext() : values.next();
            return new PrefixTreeNode<T>(value);
        }
    }


    /**
     * Returns the value of the longest key that is a prefix of the sequence,
     * together with the number of elements of the sequence following that
     * key, or null if no key is a prefix of the sequence.
     */
    public PrefixMatch<T> longestPrefix(Iterator<?> iter) {
        // length counts the elements consumed after the last node that had a value, and it is
        // reset whenever a deeper value is found. For example, with key [a] and sequence [a, b,
        // c], the result is the value of [a] with length 2.
        PrefixTreeNode<T> node = this.root;
        T value = null;
        int length = 0;
        while (node != null) {
            if (node.getValue() != null) {
                value = node.getValue();
                length = 0;
            }
            if (!iter.hasNext()) {
                break;
            } else if (node.getChildren() != null) {
                // A missing child yields null and ends the walk. The element already consumed
                // stays counted in length.
                node = node.getChildren().get(iter.next());
                ++length;
            } else {
                assert node.getValue() != null : "useless node";
                break;
            }
        }

        if (value == null) {
            return null;
        }
        // The rest of the sequence is drained so that its elements are counted too.
        while (iter.hasNext()) {
            iter.next();
            ++length;
        }
        return new PrefixMatch<T>(value, length);
    }

    /**
     * Returns the value of the longest key that is a prefix of the sequence,
     * or null if no key is a prefix of the sequence.
     */
    public T get(Iterator<?> iter) {
        // This walk is the same as in longestPrefix, but without counting. The iterator may be
        // left partly consumed.
        PrefixTreeNode<T> node = this.root;
        T value = null;
        while (node != null) {
            if (node.getValue() != null) {
                value = node.getValue();
            }
            if (!iter.hasNext()) {
                break;
            } else if (node.getChildren() != null) {
                node = node.getChildren().get(iter.next());
            } else {
                assert node.getValue() != null : "useless node";
                break;
            }
        }
        return value;
    }

    /**
     * Returns the value of the longest key that is a prefix of the sequence,
     * together with the number of elements of the sequence following that
     * key, or null if no key is a prefix of the sequence.
     */
    public PrefixMatch<T> longestPrefix(Iterable<?> seq) {
        return longestPrefix(seq.iterator());
    }

    /**
     * Returns the value of the longest key that is a prefix of the sequence,
     * or null if no key is a prefix of the sequence.
     */
    public T get(Iterable<?> seq) {
        return get(seq.iterator());
    }

    /**
     * Removes the prefix tree entry associated with the given key
     * (if any) from the tree.
     */
    public void remove(Iterator<?> iter) {
        // oldNode and key record the edge to cut. Removing it deletes the node where the sequence
        // ends, its whole subtree, and any chain of nodes that would be left without a value. If
        // the sequence runs past a leaf or reaches a missing child, nothing changes.
        PrefixTreeNode<T> oldNode = null;
        PrefixTreeNode<T> node = this.root;
        Object key = null;
        while (node != null) {
            if (!iter.hasNext()) {
                if (oldNode == null) {
                    // No ancestor has to survive, so the whole tree is cleared.
                    this.root = null;
                } else {
                    PrefixTreeNode<T> removed = oldNode.getChildren().remove(key);
                    assert removed != null;
                }
                break;
            } else if (node.getChildren() != null) {
                Object k = iter.next();
                // remember the deepest node that must survive the removal
                boolean delete = node.getChildren().size() > 1 || node.getValue() != null;
                if (delete) {
                    oldNode = node;
                    key = k;
                }
                node = node.getChildren().get(k);
            } else {
                assert node.getValue() != null : "useless node";
                break;
            }
        }
    }

    /**
     * Removes the prefix tree entry associated with the given key
     * (if any) from the tree.
     */
    public void remove(Iterable<?> seq) {
        remove(seq.iterator());
    }

    /**
     * Returns an iterator over the values in the tree.
     */
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        // A null root gives an iterator with no elements.
        return new PrefixTreeIterator<T>(this.root);
    }

    //* * * * * * * * * *
    // java.lang.Object methods

    /**
     * Returns true when the given Object is a prefix tree equal to this one.
     * Two prefix trees are equal when, for each path from the root to a value,
     * the subsequence of keys is the same, and the values are the same.
     */
    public boolean equals(Object obj) {
        return (obj instanceof PrefixTree) &&
               this.equalsTree((PrefixTree<T>) CompareUtils.uncheckedCast(obj));
    }

    /**
     * Auxiliary overload method to equals(Object).
     */
    public boolean equalsTree(PrefixTree<T> that) {
        assert that != null;
        return CompareUtils.nullSafeEquals(this.root, that.root);
    }

    /**
     *  Returns a hashcode for this PrefixTree.
     */
    public int hashCode() {
        // An empty tree hashes to 0, which is consistent with equalsTree comparing the roots
        // null-safely.
        return (this.root == null) ? 0 : this.root.hashCode();
    }

    /**
     * Returns a PrefixTree equal to this one but with no structural sharing.
     */
    public PrefixTree<T> copy() {
        // Nodes and child maps are new, but the values themselves are shared with this tree.
        PrefixTreeNode<T> newRoot = copyNode(this.root);
        return new PrefixTree<T>(newRoot);
    }

    /**
     * Returns a copy of the subtree rooted at node; the values are shared.
     */
    private <S extends T> PrefixTreeNode<T> copyNode(PrefixTreeNode<S> node) {
        return (node == null) ? null : new PrefixTreeNode<T>(node.getValue(), copyMap(node.getChildren()));
    }

    /**
     * Auxiliary method to copyNode.
     */
    private <S extends T> HashMap<Object, PrefixTreeNode<T>> copyMap(HashMap<Object, PrefixTreeNode<S>> map) {
        if (map == null) {
            return null;
        }
        HashMap<Object, PrefixTreeNode<T>> newMap = PrefixTree.<Object, PrefixTreeNode<T>>newMapWithCapacity(map.size());
        Iterator<Map.Entry<Object, PrefixTreeNode<S>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, PrefixTreeNode<S>> entry = iter.next();
            PrefixTreeNode<T> newNode = copyNode(entry.getValue());
            Object key = entry.getKey();
            newMap.put(key, newNode);
        }
        return newMap;
    }

    /**
     * Apply transformer g to each of the values in the tree.
     * Return a new PrefixTree.
     */
    public <R> PrefixTree<R> map(Transformer<? super T, ? extends R> g) {
        return new PrefixTree<R>(mapNode(g, this.root));
    }

    /**
     * Auxiliary method.
     */
    private static <T, R> PrefixTreeNode<R> mapNode(Transformer<? super T, ? extends R> g, PrefixTreeNode<T> node) {
        // Null values stay null so that pass-through nodes keep their role. The transformer is
        // never called with null.
        return (node == null) ? null
            : new PrefixTreeNode<R>((node.getValue() == null) ? null : g.transform(node.getValue()),
                               mapChildren(g, node.getChildren()));
    }

    /**
     * Auxiliary method.
     */
    private static <T, R> HashMap<Object, PrefixTreeNode<R>> mapChildren(Transformer<? super T, ? extends R> g,
                                                                    HashMap<Object, PrefixTreeNode<T>> map) {
        if (map == null) {
            return null;
        }
        HashMap<Object, PrefixTreeNode<R>> newMap = PrefixTree.<Object, PrefixTreeNode<R>>newMapWithCapacity(map.size());
        Iterator<Map.Entry<Object, PrefixTreeNode<T>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, PrefixTreeNode<T>> entry = iter.next();
            PrefixTreeNode<R> newNode = mapNode(g, entry.getValue());
            Object key = entry.getKey();
            newMap.put(key, newNode);
        }
        return newMap;
    }

    /**
     * Combines two PrefixTrees according to a specified Function.
     * Overwrites the first PrefixTree parameter and returns it.
     */
    public static <T> PrefixTree<T> merge(BiFunction<? super T, ? super T, ? extends T> f, 
                                          PrefixTree<T> x,
                                          PrefixTree<T> y) {
        assert x != null;
        assert y != null;
        assert f != null;
        // y is consumed: its subtrees are moved into x, and keys are removed from y's child maps,
        // so y must not be used afterwards.
        x.root = mergeNodes(f, x.root, y.root);
        return x;
    }

    private static <T> PrefixTreeNode<T> mergeNodes(BiFunction<? super T, ? super T, ? extends T> f,
                                               PrefixTreeNode<T> x,
                                               PrefixTreeNode<T> y) {
        if (x == null) {
            // y's subtree is adopted without being copied.
            return y;
        } else if (y == null) {
            return x;
        } else { //(x != null)  (y != null)
            if (x.getValue() != null) {
                if (y.getValue() != null) {
                    // f is called only when both nodes have a value. Otherwise the value that is
                    // present is kept.
                    x.setValue(f.apply(x.getValue(), y.getValue()));
                    assert x.getValue() != null;
                }
            } else {
                x.setValue(y.getValue());
            }

            if (y.getChildren() == null) {
                return x;
            } else if (x.getChildren() == null) {
                // x now shares y's child map.
                x.setChildren(y.getChildren());
                return x;
            } else {
                Iterator<Map.Entry<Object, PrefixTreeNode<T>>> iter = x.getChildren().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Object, PrefixTreeNode<T>> entry = iter.next();
                    Object key = entry.getKey();
                    // Removing the shared keys from y leaves only keys that are absent from x,
                    // which is why the assertion in the second loop holds.
                    PrefixTreeNode<T> referent = y.getChildren().remove(key);
                    if (referent != null) {
                        entry.setValue(mergeNodes(f, entry.getValue(), referent));
                    }
                }
                iter = y.getChildren().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Object, PrefixTreeNode<T>> entry = iter.next();
                    Object val = x.getChildren().put(entry.getKey(), entry.getValue());
                    assert val == null : val;
                }
                return x;
            }
        }
    }

    /**
     * Combines this prefix tree with another, overwriting values in this
     * one when keys from the second are equal to those of the first.
     */
    public void mergeWith(PrefixTree<? extends T> tree) {
        // The argument tree is copied rather than shared, so it is left unchanged.
        this.root = this.mergeNode(this.root, tree.root);
    }

    private <S extends T> PrefixTreeNode<T> mergeNode(PrefixTreeNode<T> x, PrefixTreeNode<S> y) {
        if (y == null) {
            return x;
        } else if (y.getValue() != null || x == null) {
            return this.copyNode(y);
        } else {
            assert !y.isLeaf() : "useless node";
            if (x.isLeaf()) {
                // x is a valued leaf, so it simply takes a copy of the argument's children.
                x.setChildren(this.copyMap(y.getChildren()));
                return x;
            } else {
                Iterator<Map.Entry<Object, PrefixTreeNode<S>>> iter = y.getChildren().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Object, PrefixTreeNode<S>> entry = iter.next();
                    Object key = entry.getKey();
                    PrefixTreeNode<T> referent = x.getChildren().get(key);
                    PrefixTreeNode<S> myNode = entry.getValue();
                    x.getChildren().put(key, mergeNode(referent, myNode));
                }
                return x;
            }
        }
    }


    //* * * * * * * * * *
    // Debugging

    /**
     * Returns a string representation of this map.
     */
    public String dump() {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        this.dump(out);
        out.flush();
        return sw.getBuffer().toString();
    }

    /**
     * Write a string representation of this map to the PrintWriter.
     */
    public void dump(PrintWriter out) {
        this.dumpNode(new IndentingPrintWriter(out), this.root);
    }

    /**
     * Write a string representation of this map to the
     * IndentingPrintWriter.
     */
    public void dump(IndentingPrintWriter out) {
        this.dumpNode(out, this.root);
    }

    /**
     * Auxiliary method to dump.
     */
    public void dumpNode(IndentingPrintWriter out, PrefixTreeNode<T> node) {
        if (node == null) {
            return;
        } else {
            if (node.getValue() != null) {
                out.print(" ("+node.getValue()+")");
            } else {
                // A leaf without a value breaks the tree's invariant, so it is marked.
                if (node.isLeaf()) {
                    out.print(" (***USELESS***)");
                }
            }

            if (!node.isLeaf()) {
                out.println(" {");
                out.indent();
                Iterator<Map.Entry<Object, PrefixTreeNode<T>>> iter =
                    node.getChildren().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Object, PrefixTreeNode<T>> entry = iter.next();
                    out.print(entry.getKey());
                    dumpNode(out, entry.getValue());
                }
                out.unindent();
                out.print("}");
            }

            out.println();
        }
    }

    /**
     * @return a new {@link java.util.HashMap} to be used as the HashMap for a downstream node.
     */
    static <K, V> HashMap<K, V> newMap() {
        // A LinkedHashMap keeps insertion order, so iteration and dump follow the order in which
        // keys were added.
        return new LinkedHashMap<K, V>(DEFAULT_CAPACITY);
    }

    private static <K, V> HashMap<K, V> newMapWithCapacity(int capacity) {
        return new LinkedHashMap<K, V>(loadCapacity(capacity));
    }

    private static int loadCapacity(int capacity) {
        // This computes the ceiling of 4*capacity/3. For example, 5 entries give (20 + 2) / 3 = 7.
        return (LOAD_FACTOR_NUMERATOR * capacity + LOAD_FACTOR_DENOMINATOR - 1) /
               LOAD_FACTOR_DENOMINATOR;
    }
}
