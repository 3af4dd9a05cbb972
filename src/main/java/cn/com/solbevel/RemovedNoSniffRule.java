/*
 * Rule whose collectMatches runs a fresh RemovedNoSniffCollector over one function and returns the
 * calls it recorded.
 */
package cn.com.solbevel;

import java.util.List;

public class RemovedNoSniffRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl Fun) {
        RemovedNoSniffCollector p = new RemovedNoSniffCollector(this);
        Fun.accept(p, null);
        return p.getResults();
    }

    @Override
    public String getId() {
        return "D43BF8C4-018B-422A-8725-20A94F9A82A4";
    }
}
