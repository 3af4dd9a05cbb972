/*
 * A singleton placeholder for an unknown type: it is its own canonical form and upper bound,
 * reports size -1, is accepted by every language and counts as complete.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import org.jetbrains.annotations.NotNull;

@JSONType(includes = {""})
public class ListFormula extends TypeRef {
	private ListFormula(){
	}
	
	@Override
	public String toString() {
		return "{?}";
	}
	
	@Override
	public TypeRef getCanonical() {
		return this;
	}
	
	@Override
	@NotNull
	public TypeRef getUpperBound() {
		return this;
	}
	
	@Override
	public int getSize() {
		return -1;
	}
	
	@Override
	public String getDisplayName() {
		return "<Unknown Type>";
	}
	
	@Override
	public boolean isAcceptedBy(Language2 lang) {
		return true;
	}
	
	@Override
	public boolean isComplete() {
		return true;
	}
	
	@Override
	public int hashCode() {
		return -1150950692;
	}
	
	@Override
	public boolean equals(Object other) {
		// Any ListFormula is equal to any other, which matches the constant hash code.
		return other instanceof ListFormula;
	}
	
	public static final ListFormula INSTANCE = new ListFormula();
}
