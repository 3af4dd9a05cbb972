/*
 * Adds nothing to ExprWrapper; WrapperNode uses it as the type of its info record.
 */
package cn.com.solbevel;

public class EmptyWrapperData extends ExprWrapper {
}
