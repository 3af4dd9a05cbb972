/*
 * Runs a TryUpdateModelAsyncVisitor over the function and returns the flagged TryUpdateModelAsync
 * calls on ControllerBase subtypes.
 */
package cn.com.solbevel;

import java.util.List;

public class TryUpdateModelAsyncRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl src) {
        TryUpdateModelAsyncVisitor visitor = new TryUpdateModelAsyncVisitor(this);
        src.accept(visitor, null);
        return visitor.getCalls();
    }

    @Override
    public String getId() {
        return "BE139F59-F725-47A3-AD76-94D0EB25875F";
    }

}
