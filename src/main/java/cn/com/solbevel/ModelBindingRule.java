/*
 * Runs a fresh ConsoleOutputVisitor over the root with a null argument and returns that visitor's
 * results as this rule's matches, under a fixed rule id.
 */
package cn.com.solbevel;

import java.util.List;

public class ModelBindingRule extends SecurityRule {
    public ModelBindingRule() {
        super();
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl root) {

        ConsoleOutputVisitor modelBindingTypeVisitor = new ConsoleOutputVisitor(this);
        root.accept(modelBindingTypeVisitor, null);
        return modelBindingTypeVisitor.getResults();

    }

    @Override
    public String getId() {
        return "44DFFD94-E544-4427-B56B-A9C626E7E291";
    }
}
