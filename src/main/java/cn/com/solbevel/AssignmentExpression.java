/*
 * Prints an assignment made of two matched parts, writing the left side unquoted and the right
 * side with the caller's quoting.
 */
package cn.com.solbevel;

class AssignmentExpression extends Printable {
    public final Printable lhs;
    public final Printable rhs;

    public AssignmentExpression(Printable lhs, Printable rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    @Override
    public void appendTo(StringBuilder sb, boolean quoted) {
        int mark = sb.length();
        lhs.appendTo(sb, false);  // Process the LHS
        // When the left side rendered to exactly the inline label, that text is erased along with
        // the separator, so only the right side appears.
        if (sb.substring(mark).equals(ControlFlowStateFinding.inlineLabel)) {
            sb.setLength(mark);
        } else {
            sb.append(" = ");
        }
        rhs.appendTo(sb, quoted);  // Process the RHS
    }
}
