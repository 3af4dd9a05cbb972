/*
 * Runs an RsaPkcs1EncryptionVisitor over one function declaration and returns the EncryptionMethod
 * calls it records, under a fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class RsaPkcs1EncryptionRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        RsaPkcs1EncryptionVisitor visitor = new RsaPkcs1EncryptionVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "021A8CB3-3E8C-41B1-BB6F-E2F9F4AE5027";
    }
}
