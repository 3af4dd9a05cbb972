/*
 * Runs an XmlDtdParseVisitor over one function declaration and returns the DtdProcessing setter
 * calls it records, under a fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class XmlDtdParseRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        XmlDtdParseVisitor visitor = new XmlDtdParseVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "FC9D89FD-415B-4834-B22A-C5AFE410B722";
    }
}
