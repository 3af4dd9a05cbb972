/*
 * Runs a fresh EmptyPasswordDeriveBytesVisitor over one function declaration per call and returns
 * the calls it collected; getId supplies the rule's fixed identifier string.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Reports PasswordDeriveBytes constructions whose first argument is named by the empty string.
 */
public class EmptyPasswordDeriveBytesRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        EmptyPasswordDeriveBytesVisitor visitor = new EmptyPasswordDeriveBytesVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "1D7B621D-42E8-44F9-B3FA-ADFDD889FFD4";
    }
}
