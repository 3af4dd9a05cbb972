/*
 * Collects the calls inside a visited tree that pass two checks in CallGraphBuilder: a valid
 * location and root ownership. Each call is recorded before its subtree is visited, so in f(g())
 * the outer call comes first.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.DefaultNodeVisitor;
import cn.com.solbevel.FunctionCall;

import java.util.ArrayList;
import java.util.List;

class CallSiteCollector extends DefaultNodeVisitor<Object, Object> {
	
	/**
	 * Filled during visiting; getCalls returns this same list, not a copy.
	 */
	private List<FunctionCall> calls = new ArrayList<FunctionCall>();
	final CallGraphBuilder builder;

	CallSiteCollector(CallGraphBuilder builder) {
		this.builder = builder;
	}
	
	public List<FunctionCall> getCalls() {
		return calls;
	}
	
	@Override
	public Object visit(FunctionCall functionCall, Object context) {
		if (builder.hasValidLocation(functionCall)) {
			if (builder.isOwnedRootLocation(functionCall)) {
				calls.add(functionCall);
			}
		}
		// Descends into the call's children whether or not this call was recorded, so nested calls
		// are still reached.
		super.accept(functionCall, context);
		return null;
	}

}
