/*
 * Instantiable constraint set that adds nothing to the inherited term set and callbacks.
 */
package cn.com.solbevel;

public class ConcreteConstraintSet extends AbstractConstraintSet {
}
