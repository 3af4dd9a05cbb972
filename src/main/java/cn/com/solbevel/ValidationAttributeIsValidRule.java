/*
 * Runs a fresh ValidationAttributeIsValidCollector over the root with a null argument and returns
 * the first parameters of the IsValid overrides it found, under a fixed id.
 */
package cn.com.solbevel;

import java.util.List;

public class ValidationAttributeIsValidRule extends TypeMatcherBase {
    public ValidationAttributeIsValidRule() {
        super();
    }

    @Override
    public List<VariableDeclaration> findTypes(FunDecl root) {
        ValidationAttributeIsValidCollector collector = new ValidationAttributeIsValidCollector(this);
        root.accept(collector, null);
        return collector.getCollectedIsValidParams();
    }

    @Override
    public String getId() {
        return "6993EF53-F00C-4378-A791-117C3E467391";
    }
}
