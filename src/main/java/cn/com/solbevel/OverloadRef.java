/*
 * Serializable handle to one overload, stored as its language, its unique name and its position in
 * the name table's list of functions under that name. Resolution indexes the same list, so the
 * list must keep its order between creating the handle and resolving it.
 */
package cn.com.solbevel;

public final class OverloadRef implements ResolvableRef {
	private Language2 type;
	private String name;
	private int index;

	public OverloadRef() {}

	public Language2 getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public void setType(Language2 type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	OverloadRef(FunctionDescriptor method, NameTable context) {
		// NamedFunction and IntTypeSymbol use their own handles, BuiltinFunRef and SimpleRef.
		assert !(method instanceof NamedFunction);
		assert !(method instanceof IntTypeSymbol);
		type = method.getLanguage();
		name = method.getUniqueName();
		FluentList<? extends FunctionDescriptor> methods = (FluentList<? extends FunctionDescriptor>) context.getFuns(type).get(name);
		if (methods == null) {
			throw new IllegalStateException("FunMeta " + name + " / " + type + " doesn't exist");
		}
		// indexOf uses equals, so the first equal entry gives the index; the third overload in the
		// list, for example, gets index 2. A result of -1 means the method is absent.
		index = methods.indexOf(method);
		if (index == -1) {
			throw new IllegalStateException("FunMeta " + name + " / " + type + " doesn't exist");
		}
		assert resolve(context) == method;
	}

	public FunctionDescriptor resolve(NameTable context) {
		// Performs no null or range checks; it relies on the list found at construction still
		// being present.
		return (FunctionDescriptor) ((FluentList) context.getFuns(type).get(name)).get(index);
	}

	@Override
	public Persistable lookup(NameTable context) {
		return resolve(context);
	}
}
