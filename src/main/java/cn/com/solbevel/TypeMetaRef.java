/*
 * Stores a type's raw name and language so the type can be found again later in a NameTable. Both
 * resolve and lookup delegate to lookupType, and the package constructor checks that this round
 * trip works.
 */
package cn.com.solbevel;

/**
 * Refers to a type by raw name and language. Only the canonical instance that lookupType returns
 * satisfies the constructor's assertion.
 */
public final class TypeMetaRef implements ResolvableRef {
	private String name;
	private Language2 type;

	public TypeMetaRef() {
	}

	public String getName() {
		return name;
	}

	public Language2 getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Language2 type) {
		this.type = type;
	}

	TypeMetaRef(TypeMeta klass, NameTable context) {
		name = klass.getRawName();
		type = klass.getLanguage();
		// This check runs only when assertions are enabled. It requires the name table to already
		// hold klass itself as the entry for this name and language.
		assert resolve(context) == klass : "type " + klass + " doesn't match canonical instance in nametable for " + name
		  + " in " + type;
	}

	public TypeMeta resolve(NameTable context) {
		return context.lookupType(name, type);
	}

	@Override
	public Persistable lookup(NameTable context) {
		return resolve(context);
	}
}
