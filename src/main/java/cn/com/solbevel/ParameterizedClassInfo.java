/*
 * Represents a generic class applied to type arguments. It stores the arguments itself but
 * forwards supertypes, methods and fields to the separate `source` symbol, not to `original`.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Map;

class ParameterizedClassInfo extends ClassSymbol{
	final ClassSymbol original;
	private final List typeArguments;
	private final ClassSymbol source;
	
	ParameterizedClassInfo(ClassSymbol original, ClassPool pool, String packageName, 
			Dialect dialect, String binaryName, 
			String name, ModifierSet modifiers, SourceClass ref, 
			List typeArguments, ClassSymbol source) {
		super(pool, packageName, dialect, binaryName, name, modifiers, ref);
		this.original = original;
		this.typeArguments = typeArguments;
		this.source = source;
	}



	/**
	 * Returns the list given to the constructor, so changes made through it reach this symbol.
	 */
	@Override
	public List<TypeArgument> getTypeArguments() {
		return typeArguments;
	}
	
	/**
	 * Supertypes, methods and fields all come from `source`, so this symbol answers exactly as
	 * that symbol does for them.
	 */
	@Override
	public ClassSymbol[] getSupertypes() {
		return source.getSupertypes();
	}
	
	@Override
	public Map<String, MethodInfo[]> getMethodMap() {
		return source.getMethodMap();
	}

	
	@Override
	public Map<String, MemberSymbol> getFieldMap() {
		return source.getFieldMap();
	}
}
