/*
 * A path element wrapping a ClassDescriptor: it matches only an equal element, hashes and tests
 * equality through the descriptor, and orders by descriptor name, falling back to class names
 * against other element kinds.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * An access path element wrapping a member descriptor; it is printed and
 * ordered by the descriptor's name.
 *
 */
public final class ValueElement implements PathElement{
	public final ClassDescriptor member;
	
	/**
	 * The member is not checked for null, yet toString, equals, hashCode and compareWith
	 * dereference it.
	 */
	public ValueElement(ClassDescriptor member) {
		this.member = member;
	}
	
	public ClassDescriptor getMember() {
		return this.member;
	}
	
	@Override
	public String toString() {
		return member.getName();
	}
	
	@Override
	public boolean matches(PathElement other) {
		return equals(other);
	}
	
	@Override
	public boolean equals(Object other) {
		if(this==other)
			return true;
		if(other==null||getClass()!=other.getClass())
			return false;
		else {
			ValueElement oth= (ValueElement)other;
			return member.equals(oth.member);
		}
	}
	
	@Override
	public int hashCode() {
		return member.hashCode();
	}
	
	public int compareWith(@NotNull PathElement o) {
		// Two value elements are ordered by member name alone.
		if(o instanceof ValueElement)
			return member.getName().compareTo(((ValueElement)o).member.getName());
		else
			return getClass().getName().compareTo(o.getClass().getName());
	}

	@Override
	public int compareTo(PathElement o) {
		return compareWith(o);
	}
}
