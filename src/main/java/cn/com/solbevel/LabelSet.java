/*
 * The labels of one node, one LabelBinding per name, stored in the program model under cache.
 * Writes replace the whole map under the object's lock, and the field is volatile, so
 * unsynchronized readers and iterators always see one complete map.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Iterator;

public class LabelSet implements Iterable<LabelBinding> {
	static ModelKey<Language, LabelSet> cache = ProgramModel.mkKey("RuleLabels", AnalysisPhase.FOREVER);

	private volatile PersistentHashMap<String, LabelBinding> labels = PMap.empty();

	/**
	 * Returns false, with no change, when the name is already bound to this same node instance
	 * (compared by identity). Otherwise it stores a new binding, replacing any binding of that
	 * name to another node, and returns true.
	 */
	@Marker2
	synchronized boolean putLabel(String name, Language n) {
		LabelBinding binding = labels.get(name);
		if ((binding != null) && (binding.getNode() == n)) {
			return false;
		}
		this.labels = labels.put(name, new LabelBinding(name, n));
		return true;
	}

	public Collection<String> getNames() {
		return labels.keySet();
	}

	public boolean hasLabel(String label) {
		return labels.containsKey(label);
	}

	public LabelBinding getLabel(String name) {
		return labels.get(name);
	}

	public int size() {
		return this.labels.size();
	}

	@Override
	public Iterator<LabelBinding> iterator() {
		return labels.values().iterator();
	}

	/**
	 * Shared by every caller of empty(); it rejects putLabel, so callers must not write into a set
	 * they got from evaluate.
	 */
	private static LabelSet EMPTY = new EmptyLabelSet();

	public static LabelSet empty() {
		return EMPTY;
	}
}
