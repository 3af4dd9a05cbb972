/*
 * Keeps two generations of named bindings for each method. register collects new bindings into a
 * pending map. refresh later reconciles that pending map with the processed multimap for a given
 * set of names, and passes the added and removed bindings to the subclass hooks. collectFor reads
 * only the processed multimaps of the methods returned by neighbors, so a binding becomes visible
 * there only after refresh has run for its owner. The pending maps are concurrent, while the
 * processed map is a plain HashMap.
 */
package cn.com.solbevel;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractBindingStore<T extends NamedItem> {
	protected CallIndex callIndex;
	
	/* key: bindings' owner method */
	protected Map<FunctionDescriptor,Multimap<String,T>> bindingsByMethod;

	/**
	 * Pending bindings per method, each mapped to itself so that putIfAbsent can return the equal
	 * instance already stored; refresh drains this map.
	 */
	private Map<FunctionDescriptor,Map<T, T>> pendingByMethod;
	
	public AbstractBindingStore(CallIndex callIndex) {
		this.callIndex = callIndex;
		this.bindingsByMethod = Maps.newHashMap();
		this.pendingByMethod = Maps.newConcurrentMap();
	}

	/* 建立method 与binding的映射关系 */
	public void register(FunctionDescriptor method, T binding) {
		Map<T, T> methodMap = pendingByMethod.computeIfAbsent(method, k -> Maps.newConcurrentMap());

		// Duplicates are decided by equals: the first registered instance stays, and a later equal
		// one is only passed to onDuplicate.
		T old = methodMap.putIfAbsent(binding, binding);
		if (old != null) {
			onDuplicate(old, binding);
		}
	}

	protected abstract void onUpdate(T t1, T t2);

	protected abstract void onDuplicate(T t1, T t2);

	/* Updates bindings from the specified method (i.e. compares pending and processed results) */
	public void refresh(FunctionDescriptor method, Set<String> names) {
		// Removing the pending map means each registration is consumed by one refresh; a second
		// call with no new registrations sees null here.
		Map<T, T> pendingMap = pendingByMethod.remove(method);
		Map<T, T> refreshMap = null;
		Multimap<String, T> processedMultimap = bindingsByMethod.get(method);
		if ((processedMultimap != null) && (names != null)) {
			for (String key : names) {
				// Processed bindings under the given names are taken out, and only those still
				// pending return through changed or added; bindings under other names stay
				// untouched.
				Collection<T> processed = processedMultimap.removeAll(key);
				if (! CollectionUtils.isNotEmpty(processed))
					continue;
				if (refreshMap==null) {
					refreshMap = new LinkedHashMap<>();
				}
				for (T binding : processed) {
					refreshMap.put(binding, binding);
				}
			}
		}
		if (MapUtils.isEmpty(refreshMap) && MapUtils.isEmpty(pendingMap)) {
			return; // no difference => no callee index update
		}
		Set<T> added = null, removed = null, changed = null;
		// Example: processed {a} under the names and pending {a,b} put a into changed (after
		// onUpdate) and b into added, leaving removed null; processed {a,c} with pending {a}
		// leaves c in removed.
		if (MapUtils.isEmpty(refreshMap) && MapUtils.isNotEmpty(pendingMap)) {
			added = pendingMap.keySet();
		} else if (MapUtils.isNotEmpty(refreshMap) && MapUtils.isEmpty(pendingMap)) {
			removed = refreshMap.keySet();
		} else {
			for (T pending : pendingMap.keySet()) {
				T old = refreshMap.remove(pending);
				if (old!=null){
					onUpdate(old, pending);
					if (changed==null) {
						changed = new LinkedHashSet<>();
					}
					changed.add(old); // the old binding is kept in the map
				} else {
					if (added==null) {
						added = new LinkedHashSet<>();
					}
					added.add(pending);
				}
			}
			if (MapUtils.isNotEmpty(refreshMap))
				removed = refreshMap.keySet();
		}

		// Added and changed bindings are put back under their own name(); removed ones were
		// already dropped by removeAll above.
		if (CollectionUtils.isNotEmpty(added)) {
			if (processedMultimap==null) {
				processedMultimap = MultimapBuilder.hashKeys().linkedHashSetValues().build();
				bindingsByMethod.put(method, processedMultimap);
			}
			for (T binding : added) {
				processedMultimap.put(binding.name(), binding);
			}
		}

		if (CollectionUtils.isNotEmpty(changed)) {
			if (processedMultimap==null) {
				processedMultimap = MultimapBuilder.hashKeys().linkedHashSetValues().build();
				bindingsByMethod.put(method, processedMultimap);
			}
			for (T binding : changed) {
				processedMultimap.put(binding.name(), binding);
			}
		}

		// added or removed is null when no binding fell into that category.
		onChanged(method, added, removed);
	}

	protected abstract void onChanged(FunctionDescriptor method, Set<T> added, Set<T> removed);

	/**
	 * Collects all bindings for the specified method from its neighbors. The resulting collection may be restricted
	 * to the specified names (pass null to get all bindings from all neighbors).
	 */
	@NotNull
	public Set<T> collectFor(FunctionDescriptor method, Set<String> names) {
		Set<T> result = new LinkedHashSet<>();
		for (FunctionDescriptor neighbor : neighbors(method)) {
			Multimap<String, T> neighborMap = bindingsByMethod.get(neighbor);
			if (neighborMap == null) {
				continue;
			}
			Collection<T> neighborMethodSet = neighborMap.values();
			if (! CollectionUtils.isNotEmpty(neighborMethodSet)) {
				continue;
			}
			for (T binding : neighborMethodSet) {
				// An empty names set behaves like null and lets every binding through.
				if (CollectionUtils.isEmpty(names) || names.contains(binding.name())) {
					result.add(binding);
				}
			}
		}
		return result;
	}

	/* 获取相关联的方法 */
	protected abstract Set<FunctionDescriptor> neighbors(FunctionDescriptor method);
}
