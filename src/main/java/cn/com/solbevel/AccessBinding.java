/*
 * Renders a wrapped printable as a field access, an array element or an array length by appending
 * the matching suffix after the inner text.
 */
package cn.com.solbevel;

class AccessBinding extends Binding {
	private final AccessKind kind;

	public AccessBinding(Printable inner, AccessKind kind) {
		super(inner);
		this.kind = kind;
	}

	@Override
	public void appendTo(StringBuilder out, boolean f) {
		switch (kind) {
			case FIELD:
				wrapped.appendTo(out, f);
				break;
			case ARRAY:
				wrapped.appendTo(out, f);
				out.append("[]");
				break;
			case ARRAY_LEN:
				wrapped.appendTo(out, f);
				out.append(".length");
				break;
			default:
		}
	}
}
