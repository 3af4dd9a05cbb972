/*
 * Wraps an existing class symbol to attach an annotation map while still answering as a class in
 * its own right. The wrapper shares the base's supertypes array but starts with empty field and
 * method maps of its own.
 */
package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

class AnnotatedClassInfo extends ClassSymbol{
	final ClassSymbol base;
	private final Map annotations;
	
	AnnotatedClassInfo(ClassSymbol base, 
			ClassPool pool,
			String packageName, Dialect dialect, 
			String binaryName, 
			String name, 
			ModifierSet modifiers, 
			SourceClass ref, 
			Map annos) {
		super(pool, packageName, dialect, binaryName, name, modifiers, ref);
		this.base = base;
		this.annotations = annos;
		// Shares the array reference the base holds at construction time, so a later reassignment
		// of the base's supertypes is not seen here.
		this.supertypes = base.supertypes;
		this.fieldsByName = new LinkedHashMap<String, MemberSymbol>();
		this.methodsByName = new LinkedHashMap<String, MethodInfo[]>();
	}

	/**
	 * Reports the base's outer type, or the base itself when it has none, so a wrapped top-level
	 * class still points back to it.
	 */
	@Override
	public ClassSymbol getOuterType() {
		ClassSymbol got = base.getOuterType();
		if(got == null) return base;
		return got;
	}
	
	@Override
	public Map getAnnotations() {
		return annotations;
	}	
}
