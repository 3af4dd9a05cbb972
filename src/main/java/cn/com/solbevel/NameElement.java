/*
 * A name path segment whose name is any ConstValue, or null in the ANY_NAME wildcard subclass.
 * matches accepts the wildcard, any NameElement with an equal value, and defers to PropertyElement
 * when a property is passed, so names and properties can match each other. equals and hashCode
 * depend only on the value and the exact class, and ordering puts valueless elements first.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Potentially wildcard access path segment matching a name expression.
 * The name itself is represented by an arbitrary TypedValue.
 * 
 *
 */

public class NameElement implements Segment {
	/**
	 * Follows ElementPath's assertion status. The null check in the constructor runs only when
	 * assertions are enabled for ElementPath.
	 */
	private static final boolean assertionsDisabled = !ElementPath.class.desiredAssertionStatus();
	
	public final ConstValue value;
	
	public NameElement(ConstValue value) {
		if(!assertionsDisabled && value==null)
			throw new AssertionError();
		else
			this.value = value;
	}
	
	public NameElement(String value) {
		this.value = new StringConst(value);
	}
	
	NameElement() {
		value = null;
	}
	public ConstValue getValue() {
		return this.value;
	}
	
	@Override
	public boolean hasValue() {
		return this.value!=null;
	}
	
	public NameElement anyName() {
		return ElementPath.ANY_NAME;
	}
	
	/**
	 * Returns the decimal number held by a string name and -1 otherwise: "42" gives 42, while
	 * "abc" or a non-string constant gives -1, and so does "-1".
	 */
	public int asInt() {
		int result = -1;
		try {
			if(value instanceof StringConst)
				result = Integer.parseInt(((StringConst)CompareUtils.cast(value)).getValue());
		}
		catch(NumberFormatException e) {}
		return result;
	}
	
	@Override
	public boolean matches(PathElement other) {
		// Unlike equals, the value test accepts subclasses, and a property argument is resolved by
		// PropertyElement.matches against this name.
		if(this==other)
			return true;
		else if(other==ElementPath.ANY_NAME)
			return true;
		else if(other instanceof NameElement)
			return CompareUtils.equal(value, ((NameElement)other).getValue());
		else if(other instanceof PropertyElement && other.matches(this))
			return true;
		else
			return false;
	}
	
	@Override
	public boolean equals(Object other) {
		if(this==other)
			return true;
		if(other==null||getClass()!=other.getClass())
			return false;
		else {
			NameElement oth  = (NameElement)other;
			return CompareUtils.equal(value, oth.value);
		}
	}
	
	@Override
	public int hashCode() {
		return value==null ? 0 : value.hashCode();
	}


    public String toString()
    {
        return value==null ? "?" : value.toString();
    }

	public int compareWith(@NotNull PathElement o) {
		if(!(o instanceof NameElement))
			return getClass().getName().compareTo(o.getClass().getName());
		
		NameElement oth = (NameElement) CompareUtils.cast (o);
		// Same order as IndexElement: null values first, then ConstValue.compareTo between values.
		if(value==null)
			return oth.value==null ? 0 : -1;
		if(oth.value==null)
			return 1;
		else
			return value.compareTo(((NameElement)o).value);
	}
	
	@Override
	public Segment toWildcard() {
		return anyName();
	}

	@Override
	public int compareTo(PathElement o) {
		return compareWith(o);
	}
}
