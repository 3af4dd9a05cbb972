/*
 * Runs XmlEncWeakVisitor over a function declaration and returns the field accesses it flags.
 */
package cn.com.solbevel;

import java.util.List;

public class XmlEncWeakRule extends SecurityRule {
    @Override
    public String getId() {
        return "1FFEB41F-45E0-425C-91CA-2192435438E7";
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
        XmlEncWeakVisitor visitor = new XmlEncWeakVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getResults();
    }
}
