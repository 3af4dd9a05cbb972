/*
 * Runs a ControllerPublicFieldVisitor over one function declaration and returns the result of its
 * getUnboundProperties, under a fixed identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class ViewModelExposureRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        ControllerPublicFieldVisitor visitor = new ControllerPublicFieldVisitor(this);
        fun.accept(visitor, null);
        return visitor.getUnboundProperties();
    }

    @Override
    public String getId() {
        return "B9F2C1D8-1A4C-466D-91B9-0BBB4DB7F111";
    }
}
