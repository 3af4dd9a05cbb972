/*
 * Runs a fresh ApiControllerValidationCollector over the given root with a null argument and
 * returns the methods it gathered, under a fixed rule id.
 */
package cn.com.solbevel;

import java.util.List;

public class ApiControllerValidationRule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl root) {
        ApiControllerValidationCollector collector = new ApiControllerValidationCollector(this);
        root.accept(collector, null);
        return collector.getCollectedMembers();
    }

    @Override
    public String getId() {
        return "B33D5E13-D05C-4976-B8FF-241AFD0A21C1";
    }
}
