package cn.com.solbevel;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

class HandledCallable implements Callable {
	private final SetFunction computer;
	private final Object input;
	private final ExceptionHandler errorHandler;

	HandledCallable(SetFunction comp, Object item, ExceptionHandler errs) {
		this.computer = comp;
		this.input = item;
		this.errorHandler = errs;
	}

	/** Runs the function in a try-catch block
	 *
	 * @return new work to queue, or an empty set if the function failed.
	 */
	public Set computeSafely() {
		// Any caught failure yields an empty set, so the work queue gets no follow-up items from
		// this input. Errors other than those caught propagate to the caller.
		Set next;
		try {
			next = computer.compute(input);
		} catch (OutOfMemoryError om) {
			AnalysisEngine.getInstance().handleOutOfMemory(om);
			return Collections.emptySet();
		} catch (StackOverflowError so) {
			ProjectLogger.severe(1141, so, new Object[0]);
			return Collections.emptySet();
		} catch (Exception | AssertionError e) {
			errorHandler.handle(e, input);
			return Collections.emptySet();
		}
		return next;
	}

	@Override
	public Object call() {
		// Returns the raw Set, matching the Future<Set> the work queue takes.
		return computeSafely();
	}
}
