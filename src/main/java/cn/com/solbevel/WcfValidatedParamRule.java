/*
 * Walks one function declaration with a collector and returns the parameters that the collector
 * gathered.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Returns the first parameter of methods that implement an operation of a service contract and are
 * listed in the WCF_Validation scope.
 */
public class WcfValidatedParamRule extends TypeMatcherBase {
    public WcfValidatedParamRule() {
        super();
    }

    @Override
    public List<VariableDeclaration> findTypes(FunDecl root) {
        WcfValidationCollector collector = new WcfValidationCollector(this);
        // The collector records parameters as the traversal reaches them, and they are read back
        // only after accept returns.
        root.accept(collector, null);
        return collector.getCollectedParams();
    }

    @Override
    public String getId() {
        return "25234890-7C73-4D5F-B6F7-5AEF412C918A";
    }
}
