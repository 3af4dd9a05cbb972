/*
 * Per-thread integer counter that starts at zero on every thread, because initialValue delegates
 * to initialCount.
 */
package cn.com.solbevel;

class CounterLocal extends ThreadLocal<Integer> {
	protected Integer initialCount() {
		return 0;
	}

	@Override
	protected Integer initialValue() {
		return initialCount();
	}
}
