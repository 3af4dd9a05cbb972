/*
 * Collects variable references with a password-like name and discards every collected reference
 * that shares its name with a variable being assigned. It compares names rather than resolved
 * objects, so an assignment to any variable named password drops all earlier references with that
 * name, whichever variable they belong to.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

class PasswordNameVisitor extends DefaultNodeVisitor<Object, Object> {

    final PasswordNameRule rule;

    PasswordNameVisitor(PasswordNameRule rule) {
        this.rule = rule;
    }

    private List<VarNode> matches = new ArrayList<>();

    public List<VarNode> getMatches() {
        return matches;
    }

    @Override
    public Object visit(VarNode expr, Object arg) {
        if (expr == null) {
            return null;
        }

        String varName = expr.getReferencedName();
        Matcher varNameMatcher = PasswordNameRule.passwordPattern.matcher(varName);
        if (varNameMatcher.matches()) {
            matches.add(expr);
        }

        super.visit(expr, arg);
        return null;
    }

    @Override
    public Object visit(Assignment expr, Object arg) {
        Expression lhs = expr.getTarget();
        // A null target ends the visit here, so the children of such an assignment are not walked.
        if (lhs == null) {
            return null;
        }

        VarNode varNode = lhs.asVariable();
        if (varNode == null) {
            super.visit(expr, arg);
            return null;
        }

        String assignedName = varNode.getReferencedName();
        matches.removeIf(match -> assignedName.equals(match.getReferencedName()));

        super.visit(expr, arg);
        return null;
    }

}
