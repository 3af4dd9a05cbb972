package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Iterator over the triples represented by a trie. For each trie node that
 * holds values it yields the key path, the value path and the values.
 * 
 */
public class PathTripleIterator<V> implements Iterator {

	private ElementPath keyPath;
	private ElementPath valuePath;
	private ArrayList<Iterator<Map.Entry<PathElement, TrieNode<V>>>> stack;
	private ArrayList<ElementPath> savedValuePaths;

	public PathTripleIterator(TrieNode<V> root) {
		this.keyPath = ElementPath.EMPTY;
		this.valuePath = ElementPath.EMPTY;
		this.stack = new ArrayList<Iterator<Map.Entry<PathElement, TrieNode<V>>>>();
		this.savedValuePaths = new ArrayList<ElementPath>();
		if (!root.isEmpty()) {
			// The root is wrapped under a null key, so its own values come out with empty paths
			// and no element is appended for it.
			final PersistentHashMap<PathElement, TrieNode<V>> children = PersistentHashMap.<PathElement, TrieNode<V>> empty().plus(null, root);

			this.stack.add(children.entrySet().iterator());
			this.savedValuePaths.add(ElementPath.EMPTY);
		}
	}

	/**
	 * Returns true if this iterator has more triples.
	 */
	public boolean hasNext() {
		// depth-first search through the trie path tuple structure
		// loop through the stack
		while (!this.stack.isEmpty()) {
			// top stack level has no children, remove from stack (we have
			// exhausted all paths coming from there)
			if (!this.stack.get(this.stack.size() - 1).hasNext()) {
				// update the current paths by removing the last element
				this.keyPath = (this.keyPath != ElementPath.EMPTY) ? this.keyPath
						.withoutLast() : ElementPath.EMPTY;
				// Each exhausted level trims one element from the key path. The value path may
				// have restarted at EMPTY below a shared node, so it is restored to the value
				// saved when the level was pushed.
				this.valuePath = this.savedValuePaths.remove(this.savedValuePaths.size() - 1);

				this.stack.remove(this.stack.size() - 1);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the next triple represented in the trie.
	 * 
	 * @throws NoSuchElementException
	 *             if the iteration has no more triplets
	 */
	public Triple<ElementPath, ElementPath, PersistentSet<V>> nextTriple() {
		// hasNext() also pops exhausted levels, so the top iterator has an entry afterwards.
		if (!hasNext()) {
			throw new NoSuchElementException();
		}

		// last element on stack determines nav
		Iterator<Map.Entry<PathElement, TrieNode<V>>> it = this.stack.get(this.stack
				.size() - 1);

		// iterate over entries in whatever level of trie we are (have been) at
		while (true) {
			Map.Entry<PathElement, TrieNode<V>> item = it.next();
			TrieNode<V> trie = item.getValue();
			PathElement key = item.getKey();

			// extend paths to include key
			final ElementPath keys = (key == null) ? this.keyPath : ElementPath.append(this.keyPath, key);
			// The key path always grows. The value path restarts at EMPTY at a shared node or at
			// the root's null key.
			final ElementPath values = (key == null || trie.shared) ? ElementPath.EMPTY : ElementPath.append(this.valuePath, key);

			// if there are more nodes, go down a level on the key/value accessLP
			if (!trie.children.isEmpty()) {
				// The paths advance only when a level is pushed, matching the trim and restore
				// done when hasNext() pops it.
				this.savedValuePaths.add(this.valuePath);
				this.keyPath = keys;
				this.valuePath = values;
				it = trie.children.entrySet().iterator();
				this.stack.add(it);
			}

			// if the trie node contains values, we have our next triple
			if (!trie.values.isEmpty()) {
				// Nodes without values are passed through. A node with both children and values is
				// returned now, and its children come on later calls.
				return Triple.<ElementPath, ElementPath, PersistentSet<V>>of(keys,
						values, trie.values);
			}
		}
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next() {
		return nextTriple();
	}
}
