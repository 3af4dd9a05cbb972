/*
 * Empty abstract Constraint subtype that adds no members.
 */
package cn.com.solbevel;

public abstract class SimpleConstraint extends Constraint {
}
