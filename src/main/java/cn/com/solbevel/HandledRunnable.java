/*
 * Runs one item through an action and catches its failures: out-of-memory goes to the analysis
 * engine, stack overflow is logged, and other exceptions or assertion failures reach the handler
 * with the item.
 */
package cn.com.solbevel;

class HandledRunnable implements Runnable {
	private final Object item;
	private final ItemAction consumer;
	private final ExceptionHandler errorHandler;

	HandledRunnable(Object item, ItemAction cons, ExceptionHandler errs) {
		this.consumer = cons;
		this.errorHandler = errs;
		this.item = item;
	}

	@Override
	public void run() {
		try {
			consumer.execute(item);
		} catch (OutOfMemoryError om) {
			AnalysisEngine.getInstance().handleOutOfMemory(om);
		} catch (StackOverflowError so) {
			ProjectLogger.severe(1141, so, new Object[0]);
		} catch (Exception | AssertionError e) {
			errorHandler.handle(e, item);
		}
	}
}
