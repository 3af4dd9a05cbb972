/*
 * Rule whose collectMatches runs a fresh GetterListCollector over one function and returns the
 * field accesses it gathered.
 */
package cn.com.solbevel;

import java.util.List;

public class GetterListRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        GetterListCollector p = new GetterListCollector(this);
        fun.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "9ABB46F0-0B5C-449D-9A04-5D0EBC30BE47";
    }
}
