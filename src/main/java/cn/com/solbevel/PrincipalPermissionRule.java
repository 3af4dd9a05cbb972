/*
 * Reports the set_PrincipalPermissionMode calls that a PrincipalPermissionVisitor finds in one
 * walk of the function declaration.
 */
package cn.com.solbevel;

import java.util.List;

public class PrincipalPermissionRule extends SecurityRule {

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        PrincipalPermissionVisitor visitor = new PrincipalPermissionVisitor(this);
        funDecl.accept(visitor, null);

        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "5AE8BD91-DAA2-4248-8D6D-55A971F2F50D";
    }
}
