/*
 * Prints a matched field as the class name in square brackets followed by the field name, for
 * example [Point]x.
 */
package cn.com.solbevel;

/** Prefix print for a field expression. */
class FieldBinding extends Printable {
	private String className, fieldName;

	private Printable child;

	public FieldBinding(String cls, String field) {
		this.className = cls;
		this.fieldName = field;
	}

	@Override
	public void appendTo(StringBuilder out, boolean f) {
		out.append("[");
		out.append(className);
		out.append("]");
		out.append(fieldName);
	}
}
