/*
 * Describes a type as a base name plus a stack of modifiers ([], &, *) and tests whether a TypeRef
 * has that shape. matches peels one wrapper per modifier, resolves delegating layers for
 * non-strict languages, then compares the base name with a primitive or class name. compareSpec,
 * equals and hashCode use the name and the modifier array.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 类型描述。
 * <p>
 * 类型描述的形式如<code>typeName([]|*|&)+</code>，其中<code>typeName</code>是类名或基本类型名，
 * 修饰符的个数表示为数组层数、指针层数、引用层数。
 * 
 */
public class TypeSpec implements TypeDescriptor {

	/**
	 * 类型名。
	 */
	private String name;

	/**
	 * 类型修饰符。
	 */
	private TypeModifier[] modifiers;

	/**
	 * 构造函数。
	 * 
	 * @param typeName
	 *            类名或基本类型名。
	 * @param modifiers
	 *            类型修饰符。
	 */
	public TypeSpec(String typeName, List<TypeModifier> modifiers) {
		this.name = typeName;
		// The list order is kept, and matches applies the modifiers first to last, the same order
		// the string constructor produces.
		this.modifiers = modifiers.toArray(new TypeModifier[modifiers.size()]);
	}

	/**
	 * 构造函数。
	 * 
	 * @param spec
	 *            类型的字符串表示。
	 */
	public TypeSpec(String spec) {
		List<TypeModifier> modifierList = new ArrayList<TypeModifier>();
		boolean scanning;

		// 从尾部逐个剥离修饰符后缀
		do {
			scanning = false;
			spec = spec.trim();

			// Modifiers are removed from the end one at a time and recorded in that order.
			// "int*[]" first loses "[]" and then "*", giving name int and modifiers [ARRAY,
			// POINTER]; spaces between parts are trimmed away.
			for (TypeModifier modifier : TypeModifier.values())
				if (spec.endsWith(modifier.getSuffix())) {
					modifierList.add(modifier);
					spec = spec.substring(0, spec.length()
							- modifier.getSuffix().length()).trim();
					scanning = true;
					break;
				}
		} while (scanning);

		// A spec made only of modifiers, such as "[]", leaves an empty name.
		this.name = spec.trim();
		modifiers = modifierList.toArray(new TypeModifier[modifierList.size()]);
	}

	public int compareSpec(@NotNull TypeDescriptor other) {
		if (this == other)
			return 0;
		int test;
		if ((test = CompareUtils.compare(getClass().getName(), other.getClass()
				.getName(), 1)) != 0)
			return test;

		// The cast holds because the class names compared equal above.
		TypeSpec another = (TypeSpec) other;

		if ((test = CompareUtils.compare(name, another.name, 1)) != 0)
			return test;
		if ((test = CompareUtils.compare(modifiers, another.modifiers, 1, true)) != 0)
			return test;

		return 0;
	}

	@Override
	public boolean matches(TypeRef type, Language2 lang) {
		int i;
		TypeRef newType = null;

		// Each modifier unwraps one layer in order, so [ARRAY, POINTER] accepts an array whose
		// elements are pointers to the named type. A missing layer makes the match fail.
		for (i = 0; i < modifiers.length; i++) {
			newType = null;
			switch (modifiers[i]) {
			case ARRAY:
				if (type instanceof ArrayTypeBase)
					newType = ((ArrayTypeBase) type).getElement();
				break;
			case REFERENCE:
				if (type instanceof ReferenceType)
					newType = ((ReferenceType) type).getTarget();
				break;
			case POINTER:
				if (type instanceof PointerTypeRef)
					newType = ((PointerTypeRef) type).getTarget();
				break;
			default:
				return false;
			}

			if (newType != null) {
				type = newType;
			} else if (type instanceof ArrayParamType) {
				// 先解析参数类型，再重试当前修饰符
				type = type.getCanonical();
				// Undoes the loop increment so the canonical type is tested against the same
				// modifier.
				i--;
			} else {
				return false;
			}
		}

		// For non-strict languages the type is canonicalized and every DelegatingType layer is
		// followed to its target before names are compared.
		if (!lang.isStrict()) {
			type = type.getCanonical();
			while (type instanceof DelegatingType) {
				DelegatingType pt = (DelegatingType) type;
				type = pt.getTarget().getCanonical();
			}
		}

		// An ArrayParamType can match by its own name; if it does not, its canonical type is
		// tested below.
		if (type instanceof ArrayParamType) {
			if (name.equals(((ArrayParamType) type).getName()))
				return true;
			type = type.getCanonical();
		}

		// Primitives are compared by ExpressionNames.getTypeName of their kind and classes by the
		// display name of their definition; any other kind of type does not match.
		if (type instanceof PrimitiveParamType) {
			PrimitiveParamType ppt = (PrimitiveParamType) type;
			DataType kind = ppt.getKind();
			return name.equals(ExpressionNames.getTypeName(kind));
		} else if (type instanceof ClassType) {
			TypeMeta tm = ((ClassType) type).getDefinition();
			return name.equals(tm.getDisplayName());
		}

		return false;
	}

	@Override
	public String toString() {
		// For "int*[]" this gives "[ARRAY, POINTER] int".
		return Arrays.toString(modifiers) + " " + name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof TypeSpec))
			return false;

		TypeSpec another = (TypeSpec) obj;
		if (CompareUtils.isEqual((Object) name, (Object) another.name)
				&& CompareUtils.isEqual((Object) modifiers,
						(Object) another.modifiers))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		return new HashBuilder(19, 37).append(name)
				.appendArray(modifiers).getHash();
	}

	@Override
	public int compareTo(final TypeDescriptor obj) {
		return compareSpec(obj);
	}
}
