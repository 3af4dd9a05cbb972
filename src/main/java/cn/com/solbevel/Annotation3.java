/*
 * A marker subtype of Symbol that declares no members of its own.
 */
package cn.com.solbevel;

public interface Annotation3 extends Symbol
{
}
