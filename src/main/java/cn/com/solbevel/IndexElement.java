/*
 * An array-index path segment holding an IntegerConstant, or no value in the wildcard subclass. A
 * specific index matches only an equal index of the same class or the shared ANY_INDEX, and
 * toWildcard maps it to that wildcard. Ordering puts valueless elements first and falls back to
 * class names for other element kinds.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Potentially wildcard access path segment matching a specific array index.
 * 
 *
 */
public class IndexElement implements Segment{
	/**
	 * Follows ElementPath's assertion status. The null check in the constructor runs only when
	 * assertions are enabled for ElementPath.
	 */
	private static final boolean assertionsDisabled = !ElementPath.class.desiredAssertionStatus();
	
	/** Specific index, or null */
	public final IntegerConstant value;
	
	public IndexElement(IntegerConstant num) {
		// A null index is rejected only when assertions are on; otherwise it is stored and the
		// element reports no value.
		if(!assertionsDisabled && num==null)
			throw new AssertionError();
		
		value = num;
	}
	
	IndexElement() {
		value = null;
	}
	
	public IndexElement(int number) {
		value = new IntegerConstant(number);
	}
	
	public IntegerConstant getValue() {
		return this.value;
	}
	
	@Override
	public boolean hasValue() {
		return value!=null;
	}
	
	public IndexElement anyIndex(){ return ElementPath.ANY_INDEX; }
	
	@Override
	public boolean matches(PathElement other) {
		// equals needs the same class, so the wildcard is accepted by the identity test:
		// IndexElement(3) matches ANY_INDEX, but IndexElement(4) does not match IndexElement(3).
		return equals(other)||other==ElementPath.ANY_INDEX;
	}
	
	@Override
	public boolean equals(Object other) {
		if(this==other)
			return true;
		if(other==null||getClass()!=other.getClass())
			return false;
		else {
			IndexElement oth = (IndexElement)other;
			return CompareUtils.equal(value, oth.value);
		}
	}
	
	@Override
	public int hashCode() {
		return value==null ? 0 : value.hashCode();
	}
	
	@Override
	public String toString() {
		return value==null ? "?" : value.toString();
	}
	
	public int compareWith(@NotNull PathElement o) {
		if(!(o instanceof IndexElement))
			return getClass().getName().compareTo(o.getClass().getName());
		else {
			IndexElement oth = (IndexElement) CompareUtils.cast (o);
			// Valueless sorts first: ANY_INDEX against IndexElement(3) gives -1, and the reverse
			// gives 1.
			if(value==null)
				return oth.value==null ? 0 : -1;
			if(oth.value==null)
				return 1;
			else
				return value.compareWith(((IndexElement)o).value);
		}
	}
	
	@Override
	public Segment toWildcard() {
		return anyIndex();
	}

	@Override
	public int compareTo(PathElement o) {
		return compareWith(o);
	}
}
