/*
 * Builds a cleanse rule of type C from a binding and context.
 */
package cn.com.solbevel;

public interface CleanseFactory<C extends AbstractCleanseRule> {
	C build(TypedBinding binding, UseContext context);
}
