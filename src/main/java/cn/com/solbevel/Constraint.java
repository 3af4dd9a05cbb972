/*
 * Empty abstract base that BoundedSlot, JoinExpr and SimpleConstraint extend.
 */
package cn.com.solbevel;

public abstract class Constraint {
}
