/*
 * Feeds the root to a fresh MvcActionCollector and returns the action parameters it gathered;
 * getId supplies this matcher's fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class MvcActionRule extends TypeMatcherBase {
    public MvcActionRule() {
        super();
    }

    @Override
    public List<VariableDeclaration> findTypes(FunDecl root) {
        MvcActionCollector collector = new MvcActionCollector(this);
        root.accept(collector, null);
        return collector.getCollectedActions();
    }

    @Override
    public String getId() {
        return "6C6D1E41-62DD-47A5-9897-D1C40B797B99";
    }
}
