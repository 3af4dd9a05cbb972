/*
 * Type representing a method's scope, built from a container and a name; "Foo" and "bar" give
 * "Foo~~bar" and "Foo.bar". It keeps the type info it is given.
 */
package cn.com.solbevel;

public class ScopedMethod extends TypeMeta {

	private TaggedSource typeInfo;

	public ScopedMethod(ScopedName scopedName, String container, String name,
	  TaggedSource typeInfo, Language2 language) {
		super(container + "~~" + name, scopedName, name,
		  container + "." + name, ModifierSet.EMPTY, language);
		this.typeInfo = typeInfo;
	}

	public TaggedSource getTypeInfo() {
		return typeInfo;
	}
}
