package cn.com.solbevel;

/**
 * WorklistVisitor calls isCompatibleWith on a copied state once per incoming edge and ignores its
 * result. SingleStateMap uses false to stop propagation.
 */
public interface State {

	/**
	 * <p>Used to represent finite state machines that is being carried into a basic block.</p>
	 *
	 * @param state the state being carried in.
	 * @param block the block that the state is being carried into.
	 *
	 * @return <code>true</code> if states can be merged.
	 */
	public abstract boolean isCompatibleWith(State state, BasicBlock block);

	/**
	 * <p>Produce a copy of the current state for processing further.</p>
	 *
	 * @return a copy of the current state.
	 */
	public abstract State copy();

}
