/*
 * Keeps two concurrent maps from a method to insertion-ordered sets: the names linked to the
 * method and the methods recorded as its callees. The add methods create the sets on demand inside
 * compute, so updates for one key are applied atomically. The remove methods return the whole set
 * and clear the entry, which lets a consumer drain the recorded work one method at a time.
 */
package cn.com.solbevel;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 维护方法之间的调用关系
 */
public class CallIndex {

	/* Map: key = method whose body includes a call of the method named by any of the 'value' strings */
	private Map<FunctionDescriptor,Set<String>> namesByMethod;
	
	/* Map: key = method that calls any of the 'value' methods */
	private Map<FunctionDescriptor,Set<FunctionDescriptor>> calleesByMethod;

	public CallIndex() {
		namesByMethod = Maps.newConcurrentMap();
		calleesByMethod = Maps.newConcurrentMap();
	}

	private void addName(String fnName, FunctionDescriptor method, String notes) {
		namesByMethod.compute(method, (fnDescriptor,names) -> {
			if (names==null)
				names = new LinkedHashSet<>();
			// A repeated name is absorbed by the set, so adding it again has no effect.
			names.add(fnName);
			return names;
		});
	}

	/* 建立method-->name的映射关系 */
	public void addCallTarget(FunctionDescriptor method, String name) {
		addName(name, method, "call target");
	}

	public void addCallers(Set<FunctionDescriptor> consumers, String name) {
		consumers.forEach((caller) -> addName(name, caller, "caller"));
	}

	public Set<String> removeNames(FunctionDescriptor method) {
		// Returns null when nothing was recorded for the method, unlike removeCallees.
		return namesByMethod.remove(method);
	}

	public void addCallee(FunctionDescriptor method, FunctionDescriptor callee) {
		calleesByMethod.compute(method, (fns,callees) -> {
			if (callees==null)
				callees = new LinkedHashSet<>();
			callees.add(callee);
			return callees;
		});
	}

	public void addCallees(FunctionDescriptor method, Set<FunctionDescriptor> callees) {
		calleesByMethod.compute(method, (fns, oldCallees) -> {
			if (oldCallees==null)
				oldCallees = new LinkedHashSet<>();
			oldCallees.addAll(callees);
			return oldCallees;
		});
	}

	public Set<FunctionDescriptor> removeCallees(FunctionDescriptor method) {
		// Returning an empty set instead of null lets callers iterate without a null check.
		Set<FunctionDescriptor> callees = calleesByMethod.remove(method);
		if (callees==null)
			return Collections.emptySet();
		else
			return callees;
	}
}
