package cn.com.solbevel;

/**
 * Interface holding a potentially parameterized type and a substitution of paths
 */
public interface TypedBinding {

	public boolean isGeneric();

	public AccessPathRef getDeclaredType();

	public ElementPath getSubstitution();

	public AccessPathRef getType();

	/**
	 * Redeclared so implementations override equality and hashing as a pair.
	 */
	public int hashCode();

	public boolean equals(Object other);

	public String toString();

}
