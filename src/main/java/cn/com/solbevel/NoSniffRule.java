/*
 * Rule whose collectMatches runs a fresh NoSniffHeaderCollector over one function and returns the
 * calls it recorded.
 */
package cn.com.solbevel;

import java.util.List;

public class NoSniffRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl Fun) {
        NoSniffHeaderCollector p = new NoSniffHeaderCollector(this);
        Fun.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "24E0513D-5499-44A9-9F68-5ADCA7C0BF63";
    }
}
