/*
 * Rule that reports Equals calls given a null argument. It runs a new NullEqualsVisitor over each
 * function and returns what that visitor collected.
 */
package cn.com.solbevel;

import java.util.List;

public class NullEqualsRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        NullEqualsVisitor visitor = new NullEqualsVisitor(this);
        fun.accept(visitor, null);

        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "4D973CD1-AB84-43F3-9444-B090E3F04DBC";
    }
}
