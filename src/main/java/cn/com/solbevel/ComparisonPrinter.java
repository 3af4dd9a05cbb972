/*
 * Prints a matched comparison as a fixed label followed by the two printed operands in
 * parentheses, separated by a comma.
 */
package cn.com.solbevel;

class ComparisonPrinter extends Printable {
    public final Printable left;
    public final Printable right;

    public ComparisonPrinter(Printable left, Printable right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void appendTo(StringBuilder buf, boolean idString) {
        buf.append("比较(");
        left.appendTo(buf, idString);
        buf.append(", ");
        right.appendTo(buf, idString);
        buf.append(")");
    }
}
