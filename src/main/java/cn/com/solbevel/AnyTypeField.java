/*
 * Field of a scoped method whose type is ANYTYPE. The type is looked up in the primary name table
 * for the method's language, and the field has no modifiers.
 */
package cn.com.solbevel;

public class AnyTypeField extends FieldMeta {

	private TaggedSource typeInfo;

	public AnyTypeField(ScopedMethod scopedMethod, String name) {
		super(scopedMethod, name,
				TypeRef.of(
						NameTable.getPrimaryContext()
								.lookupType("ANYTYPE", scopedMethod.getLanguage())
						),
				ModifierSet.EMPTY);
	}

	public TaggedSource getTypeInfo() {
		return typeInfo;
	}
}
