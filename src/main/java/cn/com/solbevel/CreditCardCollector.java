/*
 * Walks a syntax tree and gathers VarNode references whose names match
 * CreditCardRule.CREDIT_CARD_PATTERN, so that CreditCardRule can report them. Each Assignment
 * drops earlier matches whose resolveAll() root is the same object as the root of the assignment
 * target. The result therefore depends on visit order: an assignment removes only matches gathered
 * before it is visited.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class CreditCardCollector extends DefaultNodeVisitor<Object, Object> {
    private List<VarNode> matches = new ArrayList<VarNode>();

    final CreditCardRule owner;

    CreditCardCollector(CreditCardRule owner) {
        this.owner = owner;
    }

    public List<VarNode> getMatches() {
        return matches;
    }

    @Override
    public Object visit(VarNode node, Object data) {
        addIfMatching(node);

        // The node itself is checked before super.accept descends into it.
        super.accept(node, data);
        return null;
    }

    private void addIfMatching(VarNode node) {
        if (node == null) {
            return;
        }

        String name = node.getReferencedName();
        if (!CreditCardRule.CREDIT_CARD_PATTERN.matcher(name).matches()) {
            return;
        }

        matches.add(node);
    }

    @Override
    public Object visit(Assignment node, Object data) {
        removeSiblings(node);

        super.accept(node, data);
        return null;
    }

    private void removeSiblings(Assignment node) {
        if (node == null) {
            return;
        }

        Expression target = node.getTarget();
        if (target == null) {
            return;
        }

        Expression root = target.resolveAll();
        if (root == null) {
            return;
        }

        List<VarNode> toRemove = new ArrayList<VarNode>();

        for (VarNode match : matches) {
            Expression matchRoot = match.resolveAll();
            if (matchRoot == null) {
                continue;
            }

            // This is an identity comparison, so a root that is equal but a distinct object does
            // not remove the match.
            if (root == matchRoot) {
                toRemove.add(match);
            }
        }

        if (toRemove.size() > 0) {
            matches.removeAll(toRemove);
        }
    }
}
