package cn.com.solbevel;

public class ScopedMethod extends TypeMeta {

	private TaintSource2 typeInfo;

	public ScopedMethod(ScopedName scopedName, String container, String name,
	  TaintSource2 typeInfo, Language2 language) {
		// For container "A" and name "f" this gives "A~~f" and "A.f".
		super(container + "~~" + name, scopedName, name,
		  container + "." + name, ModifierSet.EMPTY, language);
		this.typeInfo = typeInfo;
	}

	public TaintSource2 getTypeInfo() {
		return typeInfo;
	}
}
