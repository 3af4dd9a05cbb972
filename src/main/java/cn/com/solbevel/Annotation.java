/*
 * Represents a named type alias whose declaration location, symbol scope and aliased type are read
 * lazily from a CompositeNode. The getters for type, declaration and language each call resolve
 * first, and the results are cached in three mutable fields. The names and the C++ locator come
 * straight from the constructor arguments.
 */
package cn.com.solbevel;

import java.io.Serializable;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

public class Annotation implements Language, Serializable {

	public Annotation(String fullName, String scope, String simpleName, CompositeNode context) {
		assert context != null: "Bad typedef: "+fullName;
		
		this.fullName = fullName;
		this.scope = scope;
		this.simpleName = simpleName;
		this.context = context;
	}
	
	public CompositeNode getContext() {
		return context;
	}
	
	@Override
	public TypeRef getType() {
		resolve();
		return type;
	}
	
	// Reads the declaration details from the context on first use
	public void resolve() {
		// The declaration field doubles as the loaded flag, so if the context yields a null
		// location, each later call repeats all three lookups.
		if (declaration == null) {
			declaration = context.getLocation();
			language = context.getSymbolScope();
			
			type = context.getFormula();
		}
	}
	
	@Override
	public Kind getKind() {
		return Kind.TYPEDEF;
	}
	
	public final String getFullName() {
		return fullName;
	}
	
	@Override
	public String getSimpleName() {
		return (simpleName != null) ? simpleName : fullName;
	}
	
	@Override
	public String getDocComment() {
		return null;
	}
	
	@Override
	public String getDisplayName() {
		return getSimpleName();
	}
	
	@Override
	public String getQualifiedName() {
		if (scope != null)
			return scope + "::" + simpleName;
		
		return simpleName;
	}
	
	@Override
	public String getFileName() {
		return null;
	}
	
	public SourceLocation getDeclaration() {
		resolve();
		return declaration;
	}
	
	@Override
	public Language2 getLanguage() {
		resolve();
		return language;
	}
	
	@Override
	public TypeMeta getOrigin() {
		return null;
	}
	
	@Override
	public Locator getLocator() {
		if (scope != null)
			return Locator.forScope(scope, Language2.CPP, null);
		
		return Locator.forLanguage(Language2.CPP);
	}
	
	@Override
	public int compareTo(@NotNull Object other) {
		if (this == other)
			return 0;
		
		int comp = 0;
		
		// Orders first by runtime class name, so the cast below is reached only when both objects
		// have the same class name, then by qualified name.
		if ((comp = CompareUtils.compare(getClass().getName(), other.getClass().getName(), +1)) != 0)
			return comp;
		
		if ((comp = CompareUtils.compare(getQualifiedName(), ((Annotation) other).getQualifiedName(), +1)) != 0)
			return comp;
		
		return 0;
	}

	@Override
	
	public AbstractSourceLocation getEntity() {
		return getDeclaration();
	}

	private final String fullName;
	private final String scope;
	private final String simpleName;
	
	/**
	 * Transient, so Java serialization skips it and keeps only the names and any fields that
	 * resolve has already filled.
	 */
	private final transient CompositeNode context;
	
	private TypeRef type;
	private SourceLocation declaration;
	private Language2 language;
	
}
