/*
 * Assigner that drops each value and ref passed to assign.
 */
package cn.com.solbevel;

public final class DiscardingVarAssigner<T> implements VarAssigner<T> {
	@Override
	public void assign(T t, NodeRef ref) {
	}

	@Override
	public String name() {
		return "DiscardingVarAssigner";
	}
}
