/*
 * Serializable handle to an IntTypeSymbol, kept as its language and unique name. The name table is
 * ignored in both directions: resolving builds a new symbol from the two stored values, so each
 * call yields a fresh object.
 */
package cn.com.solbevel;

final class SimpleRef implements ResolvableRef {

	private Language2 type;
	private String name;

	public SimpleRef() {
	}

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

	SimpleRef(IntTypeSymbol tmp, NameTable nametable) {
		type = tmp.getLanguage();
		name = tmp.getUniqueName();
	}

	public IntTypeSymbol resolve(NameTable nametable) {
		return new IntTypeSymbol(name, type);
	}

	@Override
	public Persistable lookup(NameTable context) {
		return resolve(context);
	}

}
