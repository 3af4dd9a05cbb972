/*
 * Runs a ChartImageStorageVisitor over one function declaration and returns the setter calls it
 * collects; getId supplies the rule's fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class ChartImageStorageRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        ChartImageStorageVisitor visitor = new ChartImageStorageVisitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "58F590D5-7ADE-4986-8934-BEFBAD77A99F";
    }
}
