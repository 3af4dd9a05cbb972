package cn.com.solbevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class UnknownClassInfo extends ClassSymbol {
	public static final String UNKNOWN_TYPE_NAME = "~Unknown~Type~";
	
	public static final UnknownClassInfo INSTANCE = new UnknownClassInfo();
	
	/**
	 * Private, so `INSTANCE` is the only object of this class; it uses the C language and the
	 * unknown name for package, binary and simple names.
	 */
	private UnknownClassInfo() {
		super(null, UNKNOWN_TYPE_NAME, Dialect.internEmpty(Language2.C), 
				UNKNOWN_TYPE_NAME, UNKNOWN_TYPE_NAME, ModifierSet.EMPTY);
		
	}
	
	/**
	 * Returns a new empty array on each call, so callers cannot change what later calls return.
	 */
	@Override
	public ClassSymbol[] getSupertypes() {
		return new ClassSymbol[]{};
	}
	/**
	 * Ignores its flag and always returns the immutable empty set.
	 */
	public Set<ClassSymbol> emptySupertypes(boolean b) {
		return Collections.emptySet();
	}

	@Override
	public MemberSymbol getField(String name) {
		return UnknownFieldInfo.INSTANCE;
	}
	


	@Override
	public MemberSymbol findField(String fieldName, boolean createIfNecessary) {
		return UnknownFieldInfo.INSTANCE;
	}
	
	@Override
	public Collection<MethodInfo> getMethodsByName(String name) {
		return Collections.emptyList();
	}
	
	@Override
	void collectMethodsNamed(Set set, String name) {
		return;
	}

	@Override
	public MethodInfo[] getMethodArray(String name) {
		return new MethodInfo[0];
	}

	@Override
	public Collection<MemberSymbol> getFields() {
		return Collections.emptyList();
	}

	
	@Override
	public Collection<MethodInfo> getMethods() {
		return Collections.emptyList();
	}

	@Override
	public boolean isSubclassOf(ClassSymbol e) {
		return super.isSubclassOf(e);
	}
	
	@Override
	public boolean hasSupertypeNamed(String name) {
		return super.hasSupertypeNamed(name);
	}
	
	@Override
	public MemberSymbol getFieldIfLoaded(String fieldName) {
		return UnknownFieldInfo.INSTANCE;
	}
	
	/**
	 * Returns a new object on each call, with the requested name and the C language, whatever the
	 * argument types or static flag.
	 */
	@Override
	public MethodInfo findMethod(String methodName,
			TypeModel[] argumentTypes, boolean isStatic) {
		return new UnknownMethodInfo(methodName, Language2.C);
	}
	
	/**
	 * Resolves to an empty array, like the init methods below, which install immutable empty maps.
	 */
	@Override
	public void resolveSupertypes() {
		supertypes = new ClassSymbol[] {};
	}
	
	@Override
	protected void initFields() {
		fieldsByName = Collections.emptyMap();
	}
	
	@Override
	protected void initMethods() {
		methodsByName = Collections.emptyMap();
	}
	
	@Override
	public Map<String, MemberSymbol> getFieldMap() {
		return Collections.emptyMap();
	}
	
	
	@Override
	public Map<String, MethodInfo[]> getMethodMap() {
		return Collections.emptyMap();
	}
	
	
	@Override
	public void removeField(MemberSymbol field) {
		return;
	}
	
	@Override
	public void removeMethod(MethodInfo method) {
		return;
	}
	
	@Override
	public void addMethod(MethodInfo method2) {
		return;
	}
	
	@Override
	public void addField(MemberSymbol field) {
		return;
	}
	
	/**
	 * Only this object is equal to itself, and the private constructor makes it the sole instance.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		return false;		
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
}
