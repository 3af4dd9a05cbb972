/*
 * Method descriptor inside a scoped method, typed as ANYTYPE in the container's language, with no
 * parameters and no modifiers.
 */
package cn.com.solbevel;

public class AnyTypeMethod extends FunctionDescriptor {

	private TaggedSource typeInfo;

	public AnyTypeMethod(ScopedMethod container, String name) {
		// The first name argument joins the container's raw name and the plain name with "~~", so
		// "f" in a container with raw name "Outer" becomes "Outer~~f".
		super(container, container.getRawName() + "~~" + name, name,
				TypeRef.of(
						NameTable.getPrimaryContext().lookupType("ANYTYPE", container.getLanguage())
						),
				new FluentArrayList(), new TypeRef[0], ModifierSet.EMPTY, true, null, null);
	}

	public TaggedSource getTypeInfo() {
		return typeInfo;
	}
}
