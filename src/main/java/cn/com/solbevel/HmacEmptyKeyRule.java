/*
 * Runs an HmacEmptyKeyVisitor over one function declaration and returns the HMAC construction
 * calls it records, under a fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class HmacEmptyKeyRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        HmacEmptyKeyVisitor visitor = new HmacEmptyKeyVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "C6245E1C-4BF9-4E71-8B34-D1482A09B63C";
    }
}
