/*
 * Base of a small boolean expression tree over values of type T, with each node carrying a TagSet
 * key. and, or and not build AndExpr, OrExpr and NotExpr nodes. They fold away the shared ALWAYS
 * and NEVER constants by identity, so those instances must be reused rather than recreated.
 * Because equals and hashCode throw, conditions are compared and ordered only through compareWith,
 * by class name and then key.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.MatchResult;

public abstract class Condition<T> implements Serializable,Comparable{

	
	/**
	 * Tags describing this condition. isSpecific scans them, and compareWith uses them as the
	 * second sort key.
	 */
	private TagSet key;
	
	protected Condition(TagSet key) {
		this.key = key;
	}
	
	public abstract boolean matches(T typeList);


	public abstract MatchResult evaluate(T t1,T t2);

	
	@Override
	public abstract String toString();

	
	public Condition<T> and (Condition<T> n)
	{
		// Identity checks against the shared constants: NEVER absorbs the result, and ALWAYS is
		// dropped, so ALWAYS.and(x) returns x itself.
		if (this == ConstantNodes.NEVER || n == ConstantNodes.NEVER)
			return ConstantNodes.NEVER;
		else if (this == ConstantNodes.ALWAYS)
			return n;
		else if (n == ConstantNodes.ALWAYS)
			return this;
		else
			return new AndExpr<T>(this, n);
	}

	
	public Condition<T> or(Condition<T> n)
	{
		// Mirror of and: ALWAYS absorbs the result, and NEVER is dropped, so NEVER.or(x) returns
		// x.
		if (this == ConstantNodes.ALWAYS || n == ConstantNodes.ALWAYS)
			return ConstantNodes.ALWAYS;
		else if (this == ConstantNodes.NEVER)
			return n;
		else if (n == ConstantNodes.NEVER)
			return this;
		else
			return new OrExpr<T>(this, n);
	}

	
	public Condition<T> not()
	{
		// Negating a shared constant returns the other constant instead of allocating a NotExpr.
		if (this == ConstantNodes.ALWAYS)
			return ConstantNodes.NEVER;
		else if (this == ConstantNodes.NEVER)
			return ConstantNodes.ALWAYS;
		else
			return new NotExpr<T>(this);
	}
	
	protected boolean isSpecific()
	  {
	    // Returns true as soon as any tag's name has rule level SPECIFIC; an empty key gives
	    // false.
	    for (final Iterator iterator = this.key.iterator(); iterator.hasNext();)
	    {
	      final Tag token = (Tag) iterator.next();
	      if ((RuleLoader.getRuleLevel(token.getName()) == RuleLevel.SPECIFIC))
	      {
	        return true;
	      }
	    }
	    return false;
	  }
	
	/**
	 * Does nothing by default; nodes that hold labels or wrap other conditions override it to add
	 * their labels.
	 */
	public void collectLabels(Collection<String> labels){
	}

	
	@Override
	public boolean equals(Object other) {
		// Equality is unsupported for conditions, so they cannot be compared with equals or stored
		// in hash-based collections; use compareWith.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}
	
	  public int compareWith(@NotNull final Condition<?> n)
	  {
	    if (this == n) {
	      return 0;
	    }
	    int resultCmpValue;
	    // Orders first by the concrete class name, so conditions of different node types never
	    // reach the key comparison.
	    if ((resultCmpValue = CompareUtils.compare(getClass().getName(), n.getClass().getName(), 1)) != 0) {
	      return resultCmpValue;
	    }
	    if ((resultCmpValue = CompareUtils.compare(this.key, n.key, 1)) != 0) {
	      return resultCmpValue;
	    }
	    return 0;
	  }
	
	public TagSet getKey() {
		return key;
	}

	public void setKey(TagSet key) {
		this.key = key;
	}

	@Override
	public int compareTo(Object rhs) {
		// Any argument that is not a Condition throws ClassCastException.
		return this.compareWith((Condition)rhs);
	}
}
