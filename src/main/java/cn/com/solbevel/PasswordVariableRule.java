/*
 * A security rule that walks one declaration tree per call with a new visitor and returns the
 * variable declarations that visitor flagged.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Reports elements collected by a fresh PasswordVariableVisitor run over each declaration.
 */
public class PasswordVariableRule extends SecurityRule{
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl root) {
        PasswordVariableVisitor visitor = new PasswordVariableVisitor(this);
        root.accept(visitor, null);
        return visitor.getResults();
    }

    @Override
    public String getId() {
        return null;
    }
}
