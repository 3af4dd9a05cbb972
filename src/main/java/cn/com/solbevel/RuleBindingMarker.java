/*
 * Empty class with no fields or methods, so only its type is usable.
 */
package cn.com.solbevel;

public class RuleBindingMarker {
}
