/*
 * Runs a new NullPasswordFieldVisitor over one function and returns its candidate assignments as
 * the rule's matches.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * 硬编码密码
 */
public class NullPasswordFieldRule extends SecurityRule {
    /**
     * Collects assignments that set a pwd-named variable or field to a null-like value.
     */
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        // Each call gets its own visitor, so candidates never carry over between functions.
        NullPasswordFieldVisitor visitor = new NullPasswordFieldVisitor(this);
        fun.accept(visitor, null);

        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "3EB4D9F7-3557-42F6-9F60-30A8963F9942";
    }
}
