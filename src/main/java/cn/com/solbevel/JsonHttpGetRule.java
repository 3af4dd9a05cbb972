/*
 * Runs a JsonHttpGetVisitor over the function and returns the calls to Controller.Json it found
 * inside functions marked with HttpGetAttribute.
 */
package cn.com.solbevel;

import java.util.List;

public class JsonHttpGetRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        JsonHttpGetVisitor visitor = new JsonHttpGetVisitor(this);
        src.accept(visitor, null);
        return visitor.getResults();
    }

    @Override
    public String getId() {
        return "C14543FF-280E-4E9B-B423-1461EB29C7F3";
    }

}
