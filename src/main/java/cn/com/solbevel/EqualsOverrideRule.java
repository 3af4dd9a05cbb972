/*
 * Rule that gathers Equals calls chosen by EqualsOverrideVisitor, giving each function a fresh
 * visitor. The two patterns are also read by that visitor.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class EqualsOverrideRule extends SecurityRule {
    static final Pattern systemPattern = Pattern.compile("System\\..*|Microsoft\\..*");
    /**
     * Matched against the whole display name, so a name such as Outer.lambda~type1 makes the
     * visitor reject the call.
     */
    static final Pattern compilerGeneratedPattern = Pattern.compile(".*(lambda|anonymous)~type.*");

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        EqualsOverrideVisitor visitor = new EqualsOverrideVisitor(this);
        fun.accept(visitor, null);

        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "A76EC5ED-3C6A-4425-A874-07DAF39768A4";
    }
}
