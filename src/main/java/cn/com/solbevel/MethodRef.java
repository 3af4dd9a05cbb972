/*
 * Serializable handle to a field, kept as a reference to its owner type plus its member name. It
 * resolves by resolving the owner in a name table and asking that type for its local field of that
 * name.
 */
package cn.com.solbevel;

public final class MethodRef implements ResolvableRef {
	private TypeMetaRef owner;
	private String name;

	public MethodRef() {}

	public TypeMetaRef getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public void setOwner(TypeMetaRef owner) {
		this.owner = owner;
	}

	public void setName(String name) {
		this.name = name;
	}

	MethodRef(FieldMeta field, NameTable context) {
		owner = new TypeMetaRef(field.getOwner(), context);
		name = field.getMemberName();
		// When assertions are enabled, checks that the handle resolves back to this same field.
		assert resolve(context) == field;
	}

	public FieldMeta resolve(NameTable context) {
		return owner.resolve(context).getLocalField(name);
	}

	@Override
	public Persistable lookup(NameTable context) {
		return resolve(context);
	}
}
