package cn.com.solbevel;

import java.util.List;

/**
 * Reports elements collected by a fresh PasswordFieldVisitor4 run over each declaration.
 */
public class PasswordVariableRule extends SecurityRule{
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl root) {
        PasswordFieldVisitor4 visitor = new PasswordFieldVisitor4(this);
        root.accept(visitor, null);
        return visitor.getResults();
    }

    @Override
    public String getId() {
        return null;
    }
}
