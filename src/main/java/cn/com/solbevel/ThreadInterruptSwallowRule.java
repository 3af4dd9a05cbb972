/*
 * Runs a ThreadInterruptSwallowVisitor over one function declaration and returns the catch blocks
 * it reports through getFindings, under a fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class ThreadInterruptSwallowRule extends SecurityRule{

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        ThreadInterruptSwallowVisitor visitor = new ThreadInterruptSwallowVisitor(this);
        fun.accept(visitor, null);
        return visitor.getFindings();
    }

    @Override
    public String getId() {
        return "E9A37D5B-FAFB-4650-828B-CE040ED0D505";
    }
}
