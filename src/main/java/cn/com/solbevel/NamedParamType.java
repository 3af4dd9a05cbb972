/*
 * A type reference that stands for a named type tied to a declaration reference. It is always
 * dependent and complete, is accepted by every language, reports size -1 and is its own canonical
 * form and upper bound. Its identity rests on the name plus the scope reference.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

import org.jetbrains.annotations.NotNull;

@JSONType(includes = {"name", "scope"})
public class NamedParamType extends TypeRef {

	private String name;
	private Ref<Declaration> scope;
	
	public NamedParamType(){
		
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setScope(Ref<Declaration> scope){
		this.scope = scope;
	}
	
	public NamedParamType(String name, Ref<Declaration> scope) {
		this.name = name;
		this.scope = scope;
	}
	
	public String getName(){
		return this.name;
	}
	
	public Ref<Declaration> getScope(){
		return this.scope;
	}
	
	@Override
	public String toString() {
		return name;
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
	public boolean isDependent() {
		return true;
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
	public String getDisplayName() {
		return name;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode() ^ scope.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof NamedParamType)
			return sameAs((NamedParamType) other);
		
		return false;
	}
	
	public boolean sameAs(NamedParamType other) {
		// Scope is compared by reference, while hashCode uses its hash, so equal objects hash
		// alike. The equals method accepts subclasses through instanceof.
		return name.equals(other.name) && scope == other.scope;
	}

}
