/*
 * Runs an UnboundControllerPropertyVisitor over the function and returns the declarations in
 * public ControllerBase members that it found without binding protection.
 */
package cn.com.solbevel;

import java.util.List;

public class UnboundControllerPropertyRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        UnboundControllerPropertyVisitor visitor = new UnboundControllerPropertyVisitor(this);
        src.accept(visitor, null);
        return visitor.getUnboundProperties();
    }

    @Override
    public String getId() {
        return "B952A003-91EA-4654-954F-B1F6EFCFA186";
    }

}
