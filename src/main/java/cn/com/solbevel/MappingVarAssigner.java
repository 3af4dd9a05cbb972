/*
 * Assigner that records each value's ref in the caller's map; a repeated value keeps only its
 * latest ref.
 */
package cn.com.solbevel;

import java.util.Map;

public final class MappingVarAssigner<T> implements VarAssigner<T> {
	public MappingVarAssigner(Map<T, NodeRef> map) {
		this.map = map;
	}

	@Override
	public void assign(T t, NodeRef nodeRef) {
		map.put(t, nodeRef);
	}

	@Override
	public String name() {
		return "MappingVarAssigner";
	}

	private final Map<T, NodeRef> map;
}
