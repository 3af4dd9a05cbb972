package cn.com.solbevel;

import java.util.List;
import java.util.Map;

/**
 * Type-argument view of source. Supertypes and member maps come from source, so fields or methods
 * added through this view land in source's maps.
 */
class ParameterizedClassInfo extends ClassInfo3{
	final ClassInfo3 original;
	private final List typeArguments;
	private final ClassInfo3 source;
	
	ParameterizedClassInfo(ClassInfo3 original, ClassPool pool, String packageName, 
			Dialect dialect, String binaryName, 
			String name, ModifierSet modifiers, SourceClass ref, 
			List typeArguments, ClassInfo3 source) {
		super(pool, packageName, dialect, binaryName, name, modifiers, ref);
		this.original = original;
		this.typeArguments = typeArguments;
		this.source = source;
	}



	@Override
	public List<TypeArgument> getTypeArguments() {
		return typeArguments;
	}
	
	@Override
	public ClassInfo3[] getSupertypes() {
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
