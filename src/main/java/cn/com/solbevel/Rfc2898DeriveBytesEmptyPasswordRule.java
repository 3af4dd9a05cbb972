/*
 * Runs a new visitor over one function declaration and returns the calls it collected; the rule
 * passes itself in so the visitor can read argument values.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Reports Rfc2898DeriveBytes constructions whose first argument is named by the empty string.
 */
public class Rfc2898DeriveBytesEmptyPasswordRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        Rfc2898DeriveBytesEmptyPasswordVisitor visitor = new Rfc2898DeriveBytesEmptyPasswordVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "432B32DC-7EBD-453A-B086-724788D3F02E";
    }
}
