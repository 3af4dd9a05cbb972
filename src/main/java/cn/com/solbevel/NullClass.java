/*
 * Empty type with no supertypes, subtypes, fields, methods, symbol tables or type definition. Its
 * add, remove, link and unlink calls do nothing, and subtype and ancestor checks go to TypeMeta.
 * Method lookup by signature never yields null; it returns a fresh IntTypeSymbol in C instead.
 */
package cn.com.solbevel;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NullClass extends TypeMeta {

	public NullClass(ScopedName scopedName, String name, String rawName,
					 Language2 language) {
		// rawName fills both the first and fourth constructor arguments; the type has no
		// modifiers.
		super(rawName, scopedName, name, rawName, ModifierSet.EMPTY, language);
	}

	@Override
	@NotNull
	public PersistentSet<TypeMeta> getDirectSubTypes() {
		return PersistentSet.empty();
	}

	@Override
	@NotNull
	public PersistentSet<TypeMeta> getSuperTypeSet() {
		return PersistentSet.empty();
	}

	@Override
	public void addSubType(TypeMeta meta) {
	}

	@Override
	@Nullable
	public FieldMeta findField(String field) {
		return null;
	}

	@Override
	@Nullable
	public FieldMeta findField(String field, boolean baseOnly) {
		return null;
	}

	@Override
	@NotNull
	public PersistentSet<FunctionDescriptor> findMethods(String method) {
		return PersistentSet.empty();
	}

	@Override
	@NotNull
	public FluentList<FunctionDescriptor> getMethodsNamed(
	  String method) {
		return FluentArrayList.empty();
	}

	@Override
	@NotNull
	public Collection<FieldMeta> getSymbolValues() {
		return Collections.emptyList();
	}

	@Override
	@NotNull
	public FluentList<FunctionDescriptor> getAllMethods() {
		return FluentArrayList.empty();
	}

	@Override
	public boolean isSubtypeOf(TypeMeta other) {
		return super.isSubtypeOf(other);
	}

	@Override
	public boolean hasAncestorNamed(String name) {
		return super.hasAncestorNamed(name);
	}

	@Override
	@Nullable
	public FieldMeta getLocalField(String field) {
		return null;
	}

	@Override
	@NotNull
	public FunctionDescriptor findMethod(String name, TypeRef[] params, boolean includePrivates) {
		// Always returns a new IntTypeSymbol named after the request, with language C, whatever
		// params and includePrivates are.
		return new IntTypeSymbol(name, Language2.C);
	}

	protected void linkTypeDef(@Nullable ClassDecl decl) {
	}

	protected void unlinkTypeDef(@Nullable ClassDecl decl) {
	}

	@Override
	@NotNull
	public PersistentHashMap<String, FieldMeta> getSymbolTable() {
		return PMap.empty();
	}

	@Override
	@NotNull
	public PersistentHashMap<String, FluentList<FunctionDescriptor>> getMethodsByName() {
		return PMap.empty();
	}

	@Override
	public void addMethod(FunctionDescriptor method) {
	}

	@Override
	public void removeMethod(FunctionDescriptor method) {
	}

	@Override
	public void addField(FieldMeta field) {
	}

	@Override
	@Nullable
	public ClassDecl getTypeDef() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only to itself. hashCode still comes from TypeMeta, which stays consistent because
		// an object always shares its own hash.
		if (this == o) return true;

		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}


	/**
	 * Both static hooks do nothing, so no extra state is written or read.
	 */
	public static void serialize(ObjectOutputStream out) {
	}

	public static void deserialize(ObjectInputStream in) {
	}
}
