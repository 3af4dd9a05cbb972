/*
 * Contract for values that report validity and an AccessPathRef type.
 */
package cn.com.solbevel;

public interface Typed {

	public boolean isValid();

	public AccessPathRef getType();

	public int hashCode();

	public boolean equals(Object other);

	public String toString();
}
