/*
 * Returns the fields that a FieldUsageFinder, run once over the function declaration, reports
 * through getUnusedFields.
 */
package cn.com.solbevel;

import java.util.List;

public class PermissionCheckRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        FieldUsageFinder visitor = new FieldUsageFinder(this);
        funDecl.accept(visitor, null);

        return visitor.getUnusedFields();
    }

    @Override
    public String getId() {
        return "EAF83C29-9C90-4067-8035-71B3852192E3";
    }
}
