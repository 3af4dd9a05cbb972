/*
 * Pairs a name with a type: as source it prints only the name, while argument conversion,
 * canonical form and element type all defer to the wrapped type. Rebasing returns the new root
 * itself, dropping the name.
 */
package cn.com.solbevel;

import java.util.Map;

public final class NamedType extends TypeModel {
	public final String name;
	public final TypeModel type;

	public NamedType(String name, TypeModel type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public TypeArgument toArgument() {
		return this.type.toArgument();
	}

	@Override
	public TypeModel substitute(Map<String, TypeModel> assigned) {
		return this;
	}

	@Override
	public String toString() {
		return "(" + name + "/" + type + ")";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !this.getClass().equals(obj.getClass())) {
			return false;
		}
		return sameAs((NamedType) obj);
	}

	/**
	 * The type is compared by identity, not equals, so two structurally equal but distinct type
	 * objects make the pairs unequal.
	 */
	public boolean sameAs(NamedType o) {
		if (name.equals(o.name) && type == o.type)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return name.hashCode() ^ type.hashCode();
	}

	@Override
	public TypeModel getCanonical() {
		return this.type.getCanonical();
	}

	@Override
	public TypeModel getElementType() {
		return type.getElementType();
	}

	@Override
	public TypeModel rebase(TypeModel newRoot) {
		return newRoot;
	}

	@Override
	public String toSourceString() {
		return name;
	}
}
