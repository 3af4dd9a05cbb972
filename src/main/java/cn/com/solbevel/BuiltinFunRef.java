/*
 * Serializable handle to a builtin function. It stores the function's language and unique name and
 * turns them back into the function by looking them up in a name table's builtins for that
 * language.
 */
package cn.com.solbevel;

public final class BuiltinFunRef implements ResolvableRef {
	private Language2 type;
	private String name;

	public BuiltinFunRef() {}

	public Language2 getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setType(Language2 type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	BuiltinFunRef(NamedFunction method, NameTable context) {
		type = method.getLanguage();
		name = method.getUniqueName();
		// When assertions are enabled, checks at once that the stored pair resolves back to the
		// very same function in this context.
		assert resolve(context) == method : "BuiltinFunMeta " + name + " / " + type + " doesn't exist";
	}

	public NamedFunction resolve(NameTable context) {
		return context.getBuiltins(type).get(name);
	}

	@Override
	public Persistable lookup(NameTable context) {
		return resolve(context);
	}
}
