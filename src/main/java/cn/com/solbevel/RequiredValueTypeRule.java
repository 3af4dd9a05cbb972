/*
 * Rule that runs a fresh RequiredValueTypeVisitor over each function and returns the setter
 * declarations it recorded. getId returns a fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class RequiredValueTypeRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        RequiredValueTypeVisitor visitor = new RequiredValueTypeVisitor(this);
        fun.accept(visitor, null);

        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "1DF7D9E9-C726-4313-BC6B-E31800C9E6DF";
    }
}
