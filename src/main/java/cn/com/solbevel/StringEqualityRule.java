/*
 * Returns the string comparisons that a StringEqualityVisitor, run once over the function
 * declaration, collects.
 */
package cn.com.solbevel;

import java.util.List;

public class StringEqualityRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        StringEqualityVisitor visitor = new StringEqualityVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "5F269EFF-3049-46B2-899E-23DBF23D21FE";
    }
}
