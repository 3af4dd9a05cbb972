/*
 * Collects references to variables of an exception type and removes them again when an assignment
 * targets the same resolved variable. Removal only touches references already collected, so walk
 * order matters: a reference seen before an assignment to its variable is dropped, one seen after
 * it stays. Both visit methods do their check first and then descend into the node's children.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class ExceptionHandlingVisitor extends DefaultNodeVisitor<Object, Object> {

    final ExceptionHandlingRule rule;

    ExceptionHandlingVisitor(ExceptionHandlingRule rule) {
        this.rule = rule;
    }

    private List<VarNode> matches = new ArrayList<>();

    public List<VarNode> getMatches() {
        return matches;
    }

    @Override
    public Object visit(VarNode expr, Object arg) {
        checkExceptionType(expr);

        super.accept((ProgramNode) expr, arg);
        return null;
    }

    private void checkExceptionType(VarNode expr) {
        if (expr == null) {
            return;
        }
        TypeRef typeRef = expr.getResolvedType();
        if (typeRef == null) {
            return;
        }
        TypeMeta typeMeta = typeRef.getTypeMeta();
        if (typeMeta == null) {
            return;
        }

        if (!ExceptionHandlingRule.implementsType(typeMeta, "System.Exception")) {
            return;
        }
        matches.add(expr);
    }

    @Override
    public Object visit(Assignment expr, Object arg) {
        removeHandledExceptions(expr);
        super.accept((ProgramNode) expr, arg);
        return null;
    }

    private void removeHandledExceptions(Assignment expr) {
        if (expr == null) {
            return;
        }

        Expression lhs = expr.getTarget();
        if (lhs == null) {
            return;
        }

        if (getMatches().size() > 0) {
            List<VarNode> removeList = new ArrayList<>();
            matches.forEach(match -> {
                // Identity comparison of the resolveAll results: two references count as the same
                // variable only when both resolve to the very same object.
                if (match.resolveAll() == lhs.resolveAll()) {
                    removeList.add(match);
                }
            });
            matches.removeAll(removeList);
        }
    }

}
