/*
 * Runs a JsonGetRequestVisitor over the function and returns the terminal statements it flagged as
 * returning a JsonResult from a GET-only action.
 */
package cn.com.solbevel;

import java.util.List;

public class JsonGetRequestRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        JsonGetRequestVisitor visitor = new JsonGetRequestVisitor(this);
        src.accept(visitor, null);
        return visitor.getResults();
    }

    @Override
    public String getId() {
        return "EE4543FF-280E-4E9B-B423-1461EB29C7F3";
    }

}
