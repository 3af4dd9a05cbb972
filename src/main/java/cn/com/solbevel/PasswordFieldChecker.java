/*
 * Runs an EmptyPasswordFieldVisitor over one function declaration and returns the nodes it
 * collected, under a fixed rule identifier.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Flags empty values assigned to password-like fields.
 */
public class PasswordFieldChecker extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl ast) {
        EmptyPasswordFieldVisitor pfv = new EmptyPasswordFieldVisitor(this);
        ast.accept(pfv, null);
        return pfv.getFindings();

    }

    @Override
    public String getId() {
        return "43AFE45A-DC0E-4157-BDA7-B8B2EE788DF7";
    }
}
