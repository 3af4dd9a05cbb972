/*
 * Rule that runs a fresh TryUpdateModelVisitor over each function and returns the
 * TryUpdateModelAsync calls it recorded.
 */
package cn.com.solbevel;

import java.util.List;

public class TryUpdateModelRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        TryUpdateModelVisitor visitor = new TryUpdateModelVisitor(this);
        fun.accept(visitor, null);

        return visitor.getCandidates();
    }

    @Override
    public String getId() {
        return "6D99CD1B-4DE4-4C55-8FDC-192510686441";
    }
}
