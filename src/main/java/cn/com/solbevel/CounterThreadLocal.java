/*
 * Gives each thread its own integer counter, which starts at zero the first time that thread reads
 * it.
 */
package cn.com.solbevel;

class CounterThreadLocal extends ThreadLocal<Integer> {
	final DataFlowSolver solver;

	CounterThreadLocal(DataFlowSolver dataFlowSolver) {
		this.solver = dataFlowSolver;
	}

	@Override
	protected Integer initialValue() {
		return initialCount();
	}

	/**
	 * Overridable hook that supplies the starting value initialValue returns.
	 */
	protected Integer initialCount() {
		return 0;
	}
}
