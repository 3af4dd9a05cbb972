/*
 * Groups the bindings created in one owner method by rule name, keeping each group in an
 * insertion-ordered set inside a concurrent map. addBinding never mutates a set it has already
 * stored with new content: it adds to a copy, or returns the existing set when the binding is a
 * duplicate. A set already handed out by bindingsFor or getBindings therefore does not change
 * later.
 */
package cn.com.solbevel;

import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.mutable.MutableBoolean;

public class BindingIndex {
	private FunctionDescriptor owner;

	/* key: binding name (state machine reference) */
	private ConcurrentMap<String,LinkedHashSet<ArgumentBinding>> bindingsByName;

	public BindingIndex(FunctionDescriptor owner) {
		this.owner = owner;
		this.bindingsByName = new ConcurrentHashMap<>();
	}

	public LinkedHashSet<ArgumentBinding> bindingsFor(MethodSetRule methodSet) {
		// Returns null when nothing has been added under the rule's name.
		return bindingsByName.get(methodSet.getName());
	}

	public ConcurrentMap<String, LinkedHashSet<ArgumentBinding>> getBindings() {
		return bindingsByName;
	}

	/* 根据名称将某个状态维护集放到一起，已存在时返回false */
	public boolean addBinding(MethodSetRule rule, ArgumentBinding binding) {
		assert binding.getMethod()==owner; // binding originates from the method and has not been copied

		MutableBoolean added = new MutableBoolean(true);
		String name = rule.getName();
		// compute runs atomically per key, so concurrent additions under one name do not lose each
		// other; the mutable flag carries the duplicate outcome out of the lambda.
		bindingsByName.compute(name, (key, set) -> {
			LinkedHashSet<ArgumentBinding> result = null;
			if (set==null) {
				// create new
				result = new LinkedHashSet<>();
			} else if (set.contains(binding)) {
				// duplicate -- switch off the flag
				added.setFalse();
				result = set;
			} else {
				// copy & add
				result = new LinkedHashSet<>(set);
			}
			result.add(binding);
			return result;
		});
		return added.getValue();
	}

	public String toString() {
		return bindingsByName.toString();
	}
}
