/*
 * Runs a new NullLikePasswordVisitor over one function and returns the assignments it flagged, in
 * the order the walk found them.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * 硬编码密码
 */
public class NullLikePasswordRule extends SecurityRule {
    /**
     * Collects assignments that set a password-named variable or field to a null-like value.
     */
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        NullLikePasswordVisitor visitor = new NullLikePasswordVisitor(this);
        fun.accept(visitor, null);

        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "DB4A53A5-E4D6-416F-92BD-E901C23BB363";
    }
}
