/*
 * Placeholder method for lookups on an unknown class: it has the given name, returns int and takes
 * no parameters.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.Set;

public class UnknownMethodInfo extends MethodInfo {
	
	public UnknownMethodInfo(String name, Language2 lang) {
		super(name, 
				name, 
				Dialect.internEmpty(lang), 
				TypeModel.ofPrimitive(DataType.INT),
				new TypeModel[]{},
				ModifierSet.EMPTY, true);
	}

	/**
	 * Equal only to another `UnknownMethodInfo` that the superclass also judges equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof UnknownMethodInfo) return super.equals(o);
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	/**
	 * Static, so every instance shares this one set; `getRegistry` hands out that same set.
	 */
	private static final Set registry = new HashSet();

	public Set getRegistry() {
		return registry;
	}

	public void register(MethodInfo method) {
	}
}
