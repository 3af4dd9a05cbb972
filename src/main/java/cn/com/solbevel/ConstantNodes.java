/*
 * Shared true and false conditions; Condition's simplifications test for these exact instances.
 */
package cn.com.solbevel;

public class ConstantNodes {

	public static final Condition ALWAYS = new ConstantExpr<Object>(true);
	public static final Condition NEVER = new ConstantExpr<Object>(false);
}
