package cn.com.solbevel;

/**
 * Models a function of three arguments that returns a result.
 *
 * <p>Its single abstract method is {@link #apply(Object, Object, Object)}.
 */
public interface TriFunction<P0, P1, P2, R> {
	/**
	 * The argument types P0, P1 and P2 are independent of each other and of the result type R.
	 */
	R apply(final P0 p0, final P1 p1, final P2 p2);
}
