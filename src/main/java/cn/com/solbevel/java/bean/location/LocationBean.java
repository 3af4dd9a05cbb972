/*
 * Common base of the location nodes; it adds no fields to ExpressionBean.
 */
package cn.com.solbevel.java.bean.location;

import cn.com.solbevel.java.bean.expression.ExpressionBean;

public class LocationBean extends ExpressionBean {
}
