/*
 * Prints a matched cast as the type name in parentheses followed directly by the inner printed
 * expression, so type T with inner x gives "(T)x".
 */
package cn.com.solbevel;

/**
 * Handles printing of type casts.
 */
class CastPrinter extends Printable {
    private String typeName;
    private Printable inner;

    public CastPrinter(String text, Printable result) {
        this.typeName = text;
        this.inner = result;
    }

    @Override
    public void appendTo(StringBuilder buf, boolean idString) {
        buf.append("(");
        buf.append(this.typeName);
        buf.append(")");
        inner.appendTo(buf, idString);
    }
}
