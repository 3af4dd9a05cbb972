/*
 * Gathers variable nodes whose names match SSN_PATTERN and removes those tied to an assignment
 * target. For an assignment, super.visit runs first, so names met while it handles the assignment
 * are already in the list. removeSiblings then drops every collected node whose resolveAll result
 * is the same object as the target's. The rule reads the nodes that remain through getNodes.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class SsnNodeCollector extends DefaultNodeVisitor<Object, Object> {

    private List<VarNode> nodes = new ArrayList<>();
    final SsnFieldRule owner;

    SsnNodeCollector(SsnFieldRule owner) {
        this.owner = owner;
    }

    public List<VarNode> getNodes() {
        return nodes;
    }

    @Override
    public Object visit(VarNode varNode, Object arg) {
        addIfSsnName(varNode);
        super.visit((ProgramNode) varNode, arg);
        return null;
    }

    private void addIfSsnName(VarNode varNode) {
        {
            // A null node is ignored instead of reaching getVarName.
            if (varNode == null) {
                return;
            }

            if (!SsnFieldRule.SSN_PATTERN.matcher(varNode.getVarName()).matches()) {
                return;
            }

            nodes.add(varNode);
        }
    }

    @Override
    public Object visit(Assignment assignment, Object arg) {
        super.visit((ProgramNode) assignment, arg);
        // Removal runs after super.visit, so nodes found inside this assignment are also
        // candidates for removal.
        removeSiblings(assignment);
        return null;
    }

    private void removeSiblings(Assignment assignment) {
        {
            if (assignment == null) {
                return;
            }

            Expression target = assignment.getTarget();

            if (target == null) {
                return;
            }

            // Target and nodes are compared only after both are resolved, so different nodes that
            // resolve to one expression count as the same.
            Expression resolvedTarget = target.resolveAll();

            if (resolvedTarget == null) {
                return;
            }

            // Matches are gathered first and removed afterwards, because removing from nodes
            // during the for-each would throw ConcurrentModificationException.
            List<VarNode> siblings = new ArrayList<>();
            for (VarNode node : nodes) {
                Expression resolvedNode = node.resolveAll();

                if (resolvedNode == null) {
                    continue;
                }

                // This is identity comparison: only the same resolved object counts, not an equal
                // one.
                if (resolvedTarget == resolvedNode) {
                    siblings.add(node);
                }
            }
            if (siblings.size() > 0) {
                nodes.removeAll(siblings);
            }
        }
    }
}
