/*
 * Specializes the binding store for ArgumentBinding and reads bindings from a method's outgoing
 * neighbors. After a refresh, each added or removed binding is recorded in the CallIndex as a
 * callee edge from the refreshed method to the binding's owner, and the binding's machine name is
 * recorded for that owner. Update and duplicate notifications are ignored.
 */
package cn.com.solbevel;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 每个实例主要用来维持函数之间的调用关系
 */
public class BindingPropagator extends AbstractBindingStore<ArgumentBinding> {

	public BindingPropagator(CallIndex callIndex) {
		super(callIndex);
	}

	@Override
	protected void onUpdate(ArgumentBinding old, ArgumentBinding e) {
	}

	@Override
	protected void onDuplicate(ArgumentBinding old, ArgumentBinding e) {
	}

	@Override
	protected Set<FunctionDescriptor> neighbors(FunctionDescriptor method) {
		return method.getOutNeighbors();
	}

	@NotNull
	public Multimap<String, ArgumentBinding> bindingsFor(FunctionDescriptor method, Set<String> bindingNames) {
		// collectFor already filters by name; this pass keeps only bindings whose owner is the
		// given method, compared by reference, and regroups them by machine name.
		Set<ArgumentBinding> collected = collectFor(method, bindingNames);
		Multimap<String,ArgumentBinding> result = MultimapBuilder.hashKeys().linkedHashSetValues().build();
		for (ArgumentBinding binding : collected) {
			if (method==binding.getMethod()) { // bindings received from other callee of the given method are ignored
				result.put(binding.name(), binding);
			}
		}
		return result;
	}

	@Override protected void onChanged(FunctionDescriptor method,
					   Set<ArgumentBinding> incremental, Set<ArgumentBinding> decremental) {
		/* both added and removed bindings need to be tracked */

		if (CollectionUtils.isNotEmpty(incremental)) {
			// Example: refreshing m with a binding owned by m records the self-edge m -> m and
			// adds the machine name under m.
			for (ArgumentBinding binding : incremental) {
				String name = binding.name(); // 取出状态机名称
				// provider --> consumer
				callIndex.addCallee(method, binding.getMethod()); // 可能取出的是自己
				// 建立 binding所属方法 --> 状态机名称 的映射
				callIndex.addCallTarget(binding.getMethod(), name);
			}
		}

		if (CollectionUtils.isNotEmpty(decremental)) {
			for (ArgumentBinding binding : decremental) {
				String name = binding.name();
				// provider --> consumer
				callIndex.addCallee(method, binding.getMethod());
				callIndex.addCallTarget(binding.getMethod(), name);
			}
		}
	}
}
