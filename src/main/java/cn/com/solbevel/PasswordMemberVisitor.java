/*
 * Walks a tree and gathers two lists: field accesses with a password-like name, and calls to get_
 * methods with a password-like name. A field access is dropped again when an assignment targets an
 * expression resolving to the same object, and a set_ call tries to remove itself from the getter
 * list. Removal only affects entries collected before the assignment or call is reached, so
 * results depend on walk order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

class PasswordMemberVisitor extends DefaultNodeVisitor<Object, Object> {

    final PasswordMemberRule rule;

    PasswordMemberVisitor(PasswordMemberRule rule) {
        this.rule = rule;
    }

    private List<FieldAccessExpr> passwordProperties = new ArrayList<>();

    public List<FieldAccessExpr> getPasswordProperties() {
        return passwordProperties;
    }

    private boolean isPasswordProperty(FieldAccessExpr expr) {
        if (expr == null) {
            return false;
        }

        // matches() must cover the whole name, so the leading and trailing .* let the word sit
        // anywhere; "oldPassword" matches while "passport" does not.
        Matcher fieldNameMatcher = PasswordMemberRule.passwordPattern.matcher(expr.getReferencedName());
        if (!fieldNameMatcher.matches()) {
            return false;
        }

        return true;
    }

    @Override
    public Object visit(FieldAccessExpr expr, Object arg) {
        if (isPasswordProperty(expr)) {
            passwordProperties.add(expr);
        }

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    private void removeShadowedProperties(Assignment expr) {
        if (expr == null) {
            return;
        }

        Expression lhs = expr.getTarget();
        if (lhs == null) {
            return;
        }
        if (!(lhs instanceof FieldAccessExpr)) {
            return;
        }

        FieldAccessExpr lhsField = lhs.asFieldAccess();
        // Entries are removed only when both sides resolve to the very same object, not merely an
        // equal one.
        passwordProperties.removeIf(matchedProperty -> matchedProperty.resolveAll() == lhsField.resolveAll());
    }

    @Override
    public Object visit(Assignment expr, Object arg) {
        removeShadowedProperties(expr);

        super.visit(expr, arg);
        return null;
    }

    private void collectPasswordGetters(FunctionCall expr) {
        if (expr == null) {
            return;
        }
        // Both patterns are anchored by matches(), so get_UserPassword matches here while
        // set_UserPassword matches only the setter pattern below.
        Matcher getterMatcher = PasswordMemberRule.getterPattern.matcher(expr.getReferencedName());
        if (getterMatcher.matches()) {
            passwordGetters.add(expr);
        }

        Matcher setterMatcher = PasswordMemberRule.setterPattern.matcher(expr.getReferencedName());
        if (setterMatcher.matches()) {
            if (passwordGetters.contains(expr)) {
                passwordGetters.remove(expr);
            }
        }
    }

    @Override
    public Object visit(FunctionCall expr, Object arg) {
        collectPasswordGetters(expr);

        super.visit(expr, arg);
        return null;
    }

    private List<FunctionCall> passwordGetters = new ArrayList<>();

    public List<FunctionCall> getPasswordGetters() {
        return passwordGetters;
    }

}
