/*
 * Collects field accesses whose name matches the SSN pattern. At each assignment it drops every
 * collected candidate whose resolveAll result is the very same object as the target's. Only
 * candidates seen before the assignment can be dropped, and both visit methods check first and
 * then walk the node's children.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

class SocialSecurityNumberVisitor extends DefaultNodeVisitor<Object, Object> {

    final SocialSecurityNumberRule rule;

    SocialSecurityNumberVisitor(SocialSecurityNumberRule rule) {
        this.rule = rule;
    }

    private List<FieldAccessExpr> candidates = new ArrayList<>();

    public List<FieldAccessExpr> getMatches() {
        return candidates;
    }

    @Override
    public Object visit(FieldAccessExpr expr, Object arg) {
        checkSsnProperty(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    private void checkSsnProperty(FieldAccessExpr expr) {
        if (expr == null) {
            return;
        }

        Matcher matcher = SocialSecurityNumberRule.ssnPattern.matcher(expr.getReferencedName());
        if (!matcher.matches()) {
            return;
        }

        candidates.add(expr);
    }

    @Override
    public Object visit(Assignment expr, Object arg) {
        removeShadowedSsn(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    private void removeShadowedSsn(Assignment expr) {
        if (expr == null) {
            return;
        }

        Expression lhs = expr.getTarget();
        if (lhs == null) {
            return;
        }

        // A target that resolves to nothing cannot match any candidate, so the assignment removes
        // nothing.
        Expression baseItem = lhs.resolveAll();
        if (baseItem == null) {
            return;
        }

        List<FieldAccessExpr> ssnList = new ArrayList<>();
        for (FieldAccessExpr candidate : candidates) {
            Expression candidateBaseItem = candidate.resolveAll();
            if (candidateBaseItem == null) {
                continue;
            }
            // Reference comparison, not equals: distinct objects never match, even when equal.
            if (baseItem != candidateBaseItem) {
                continue;
            }
            ssnList.add(candidate);
        }

        if (ssnList.size() > 0) {
            candidates.removeAll(ssnList);
        }
    }

}
