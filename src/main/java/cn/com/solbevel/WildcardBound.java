/*
 * Three wildcard forms: unbounded, extends-bounded and super-bounded.
 */
package cn.com.solbevel;

public enum WildcardBound
{
    WILD,
    EXTENDS,
    SUPER;
}
