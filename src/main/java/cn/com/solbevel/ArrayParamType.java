/*
 * A type reference that gives a name to another TypeRef. Size, unwrapping, canonical form, upper
 * bound, dependency, language acceptance and completeness all come from the target, while the
 * display name is the stored name. The no-argument constructor and setters let fastjson build it
 * from the name and target properties.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import org.jetbrains.annotations.NotNull;

@JSONType(includes = {"name","target"})
public final class ArrayParamType extends TypeRef {
	
	String name;
	TypeRef target;
	
	public ArrayParamType(){
		
	}
	
	public String getName(){
		return this.name;
	}
	
	public TypeRef getTarget(){
		return this.target;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setTarget(TypeRef target){
		this.target = target;
	}
	
	// The asserts run only when assertions are enabled, and the no-argument path never checks for
	// null.
	public ArrayParamType(String name, TypeRef target) {
		assert name != null;
		assert target != null;
		this.name = name;
		this.target = target;
	}
	
	@Override
	public String toString() {
		return "(" + name + "/" + target + ")";
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || !getClass().equals(other.getClass()))
			return false;
		return sameAs((ArrayParamType) other);
	}
	
	// The target is compared by reference, not by equals, so wrappers of equal but distinct
	// targets differ. The equals method also requires the exact same class.
	public boolean sameAs(ArrayParamType other) {
		return name.equals(other.name) && target == other.target;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode() ^ target.hashCode();
	}

	@Override
	public int getSize() {
		return target.getSize();
	}

	@Override
	public TypeRef unwrap() {
		return target.unwrap();
	}
	
	@Override
	public TypeRef getCanonical() {
		return target.getCanonical();
	}
	
	@Override
	@NotNull
	public TypeRef getUpperBound() {
		return target.getUpperBound();
	}
	
	@Override
	public String getDisplayName() {
		return name;
	}
	
	@Override
	public boolean isDependent() {
		return target.isDependent();
	}
	
	@Override
	public boolean isAcceptedBy(Language2 lang) {
		return target.isAcceptedBy(lang);
	}
	
	@Override
	public boolean isComplete() {
		return target.isComplete();
	}
}
