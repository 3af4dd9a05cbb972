package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Field-access counterpart of CreditCardCollector. It collects matching FieldAccess2 nodes and
 * drops those whose resolved root later appears as an assignment target.
 */
class CreditCardFieldCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccess2> matches = new ArrayList<FieldAccess2>();

    final CreditCardFieldRule owner;

    CreditCardFieldCollector(CreditCardFieldRule owner) {
        this.owner = owner;
    }

    public List<FieldAccess2> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FieldAccess2 node, Object data) {
        addIfMatching(node);

        super.accept(node, data);
        return null;
    }

    private void addIfMatching(FieldAccess2 node) {
        if (node == null) {
            return;
        }

        // getName3() must not return null, because the matcher is called on it directly.
        String name = node.getName3();
        if (!CreditCardFieldRule.CREDIT_CARD_PATTERN.matcher(name).matches()) {
            return;
        }

        matches.add(node);
    }

    @Override
    public Object visit(Assignment node, Object data) {
        // Removes only matches collected so far. Field accesses reached after this assignment are
        // added normally.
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

        List<FieldAccess2> toRemove = new ArrayList<FieldAccess2>();

        for (FieldAccess2 match : matches) {
            Expression matchRoot = match.resolveAll();
            if (matchRoot == null) {
                continue;
            }

            // Compares roots by identity, not by equals.
            if (root == matchRoot) {
                toRemove.add(match);
            }
        }

        if (toRemove.size() > 0) {
            matches.removeAll(toRemove);
        }
    }
}
