package cn.com.solbevel;

/**
 * Model for consuming an exception thrown while processing an item.
 *
 * @param <P> the parameter type of the failed execution
 */
@FunctionalInterface
public interface ExceptionHandler<P> {
	/** handle the thrown exception.
	 *
	 * @param cause exception that was thrown
	 * @param param parameter of the method that threw the exception
	 *
	 */
	void handle(Throwable cause, P param);
}
