/*
 * Serves CreditCardFieldRule, which reads getMatches() after the block walk and reports every node
 * left in the list. The list grows in visit order and is shared across the whole walk. An
 * Assignment can therefore remove only matches already collected when its own visit runs, before
 * super.accept descends into it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Field-access counterpart of CreditCardCollector. It collects matching FieldAccessExpr nodes and
 * drops those whose resolved root later appears as an assignment target.
 */
class CreditCardFieldCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccessExpr> matches = new ArrayList<FieldAccessExpr>();

    final CreditCardFieldRule owner;

    CreditCardFieldCollector(CreditCardFieldRule owner) {
        this.owner = owner;
    }

    public List<FieldAccessExpr> getMatches() {
        return matches;
    }

    @Override
    public Object visit(FieldAccessExpr node, Object data) {
        addIfMatching(node);

        super.accept(node, data);
        return null;
    }

    private void addIfMatching(FieldAccessExpr node) {
        if (node == null) {
            return;
        }

        // getReferencedName() must not return null, because the matcher is called on it directly.
        String name = node.getReferencedName();
        // matches() needs the whole name to fit one alternative, ignoring case: "creditCardNo" and
        // "ccnHash" pass, "cardNumber" does not.
        if (!CreditCardFieldRule.CREDIT_CARD_PATTERN.matcher(name).matches()) {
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

        // A target with no resolvable root removes nothing.
        Expression root = target.resolveAll();
        if (root == null) {
            return;
        }

        List<FieldAccessExpr> toRemove = new ArrayList<FieldAccessExpr>();

        for (FieldAccessExpr match : matches) {
            Expression matchRoot = match.resolveAll();
            if (matchRoot == null) {
                continue;
            }

            // Roots are compared by identity, and removeAll then drops every list element equal to
            // one in toRemove.
            if (root == matchRoot) {
                toRemove.add(match);
            }
        }

        if (toRemove.size() > 0) {
            matches.removeAll(toRemove);
        }
    }
}
