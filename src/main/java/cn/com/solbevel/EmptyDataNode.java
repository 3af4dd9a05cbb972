/*
 * Adds nothing to AstAttributes; ExprWrapper builds on it to add a wrapped expression.
 */
package cn.com.solbevel;

public class EmptyDataNode extends AstAttributes {
}
