/*
 * Runs an EcbCipherModeVisitor over the function and returns the set_Mode calls that it flagged as
 * selecting ECB.
 */
package cn.com.solbevel;

import java.util.List;

public class EcbCipherModeRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        EcbCipherModeVisitor visitor = new EcbCipherModeVisitor(this);
        src.accept(visitor, null);
        return visitor.getViolations();
    }

    @Override
    public String getId() {
        return "1709DEDE-E0D5-4678-91EC-C9E87C648F1A";
    }

}
