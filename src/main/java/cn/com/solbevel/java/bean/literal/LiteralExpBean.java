/*
 * Common base of the literal nodes; it adds nothing to ExpressionBean itself.
 */
package cn.com.solbevel.java.bean.literal;

import cn.com.solbevel.java.bean.expression.ExpressionBean;

public class LiteralExpBean extends ExpressionBean {
}
