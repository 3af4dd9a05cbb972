/*
 * Runs HashAlgorithmCreateVisitor over a function declaration and returns the Create calls it
 * flags.
 */
package cn.com.solbevel;

import java.util.List;

public class HashAlgorithmCreateRule extends SecurityRule {
    @Override
    public String getId() {
        return "2CC84B15-EFC0-4F7E-B90E-A7D0A94413B8";
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
        HashAlgorithmCreateVisitor visitor = new HashAlgorithmCreateVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getResults();
    }
}
