/*
 * Runs WeakEncryptionMethodVisitor over a function declaration and returns the calls it flags.
 */
package cn.com.solbevel;

import java.util.List;

public class WeakEncryptionMethodRule extends SecurityRule {

    @Override
    public String getId() {
        return "3E6A1021-567C-40D6-85A4-F3AAAAF5CDEE";
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
        WeakEncryptionMethodVisitor visitor = new WeakEncryptionMethodVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getResults();
    }
}
