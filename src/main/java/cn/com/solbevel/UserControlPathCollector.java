/*
 * Collects variable nodes named exactly PathInfo whose enclosing function's default descriptor is
 * owned by a type implementing System.Web.UI.UserControl. It then drops any collected node that is
 * itself an assignment target. For an assignment, removal runs before super.visit, so only nodes
 * collected earlier in the walk can be removed. Nodes met while super.visit handles the assignment
 * are added afterwards and stay.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class UserControlPathCollector extends DefaultNodeVisitor<Object, Object> {

    private List<VarNode> pathInfos = new ArrayList<>();
    final ReportRule owner;

    UserControlPathCollector(ReportRule owner) {
        this.owner = owner;
    }

    public List<VarNode> getPathInfos() {
        return pathInfos;
    }

    @Override
    public Object visit(VarNode varNode, Object arg) {
        addIfUserControl(varNode);
        super.visit((ProgramNode) varNode, arg);
        return null;
    }

    private void addIfUserControl(VarNode varNode) {
        {
            if (varNode == null) {
                return;
            }

            // The comparison is exact and case-sensitive. Putting the constant first means a null
            // name simply fails the test.
            if (!"PathInfo".equals(varNode.getVarName())) {
                return;
            }

            // The check looks at the function that contains the node, not at the node's own type.
            FunDecl fd = varNode.getRoot();

            if (fd == null) {
                return;
            }

            FunctionDescriptor f = fd.getDefaultFunMeta();

            if (f == null) {
                return;
            }

            if (!ReportRule.implementsType(f.getOwner(), "System.Web.UI.UserControl")) {
                return;
            }

            pathInfos.add(varNode);
        }
    }

    @Override
    public Object visit(Assignment assignment, Object arg) {
        // Removal comes before super.visit, the reverse of SsnNodeCollector's order.
        removeReferences(assignment);
        super.visit((ProgramNode) assignment, arg);
        return null;
    }

    private void removeReferences(Assignment assignment) {
        if (assignment == null) {
            return;
        }

        Expression target = assignment.getTarget();

        if (target == null) {
            return;
        }

        // Matches are gathered first and removed afterwards, because removing from pathInfos
        // during the for-each would throw ConcurrentModificationException.
        List<VarNode> refs = new ArrayList<>();
        for (VarNode node : pathInfos) {
            // This compares the target itself by reference, without resolving it. Only that exact
            // node object is removed, not another node for the same variable.
            if (node == target) {
                refs.add(node);
            }
        }
        if (refs.size() > 0) {
            pathInfos.removeAll(refs);
        }
    }
}
