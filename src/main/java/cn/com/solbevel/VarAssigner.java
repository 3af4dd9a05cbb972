/*
 * Receives the ref a value was bound to; DISCARDING is a shared instance that ignores it.
 */
package cn.com.solbevel;

public interface VarAssigner<T> {
	public abstract void assign(T t, NodeRef ref);

	public abstract String name();

	static final DiscardingVarAssigner<SimpleConstraint> DISCARDING = new DiscardingVarAssigner<SimpleConstraint>();
}
