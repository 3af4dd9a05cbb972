/*
 * Rule that runs a fresh SessionStateVisitor over each function and returns the session calls it
 * recorded. getId returns a fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class SessionStateRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        SessionStateVisitor visitor = new SessionStateVisitor(this);

        fun.accept(visitor, null);
        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "0624C2A8-5520-4464-A8B7-953ECA017E01";
    }
}
