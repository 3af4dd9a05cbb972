package cn.com.solbevel;

/**
 * <p>Iterated finite state machine used by visitors.</p>
 *
 * @see WorklistVisitor
 */
public abstract class StateTracker extends DefaultNodeVisitor<Void, Void> {

	/**
	 * <p>
	 * Set the initial state for a visit.  This sets the state data to be used when the visit
	 * for a particular basic block is entered with {@link #enterBlock}.
	 * </p>
	 *
	 * @param state the initial state for the next block visit.
	 */
	public abstract void setInitialState(State state);

	/**
	 * <p>Allocate an empty map for storing intermediate state across blocks.</p>
	 *
	 * @return a resolver for intermediate state.
	 */
	public abstract Resolver createStateMap();

	/** <p>Notify the state tracker that it is time to examine a basic block.</p> */
	public abstract void enterBlock(BasicBlock block);

	/** <p>Notify the state tracker that a basic block has finished processing.</p> */
	public abstract void exitBlock(BasicBlock block);

}
