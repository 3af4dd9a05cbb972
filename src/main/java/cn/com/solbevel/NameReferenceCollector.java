/*
 * Collects references to a single name, passed as the visitor argument and compared through
 * toString. Field accesses whose referenced name equals it go to fieldMatches. Calls with such a
 * field access among the argument values from owner.getArgValues go to propertyMatches. Unary
 * nodes whose operand or alternate is such an access go to assignmentMatches. When the argument is
 * null, each visit returns its node without descending.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class NameReferenceCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccessExpr> fieldMatches = new ArrayList<>();
    private List<FunctionCall> propertyMatches = new ArrayList<>();
    private List<ResolvedType> assignmentMatches = new ArrayList<>();
    final UnusedFieldRule owner;

    public NameReferenceCollector(UnusedFieldRule owner) {
        super();
        this.owner = owner;
    }

    public List<FieldAccessExpr> getFieldMatches() {
        return fieldMatches;
    }

    public List<FunctionCall> getPropertyMatches() {
        return propertyMatches;
    }

    public List<ResolvedType> getAssignmentMatches() {
        return assignmentMatches;
    }

    @Override
    public Object visit(FieldAccessExpr fieldAccess, Object o) {
         if (fieldAccess != null && o != null) {
           String name = fieldAccess.getReferencedName();
           // Exact, case-sensitive comparison; a null referenced name never matches.
           if (name != null && name.equals(o.toString())) {
               fieldMatches.add(fieldAccess);
           }
           super.accept(fieldAccess, o);
           return null;
        }
        // With a null node or argument the node is returned and its children are not visited.
        return fieldAccess;
    }

    @Override
    public Object visit(FunctionCall call, Object o) {
        if (call != null && o != null) {
            List<ResolvedType> args = owner.getArgValues(call);
            // When no argument values come back, the call's children are still visited.
            if (args == null) {
                super.accept(call, o);
                return null;
            }
            for (ResolvedType arg : args) {
                if (!(arg instanceof FieldAccessExpr)) {
                    continue;
                }
                String name = ((FieldAccessExpr) (arg)).getReferencedName();
                if (name == null) {
                    continue;
                }
                // A call is added once per matching argument, so f(x, x) searched for x lands in
                // the list twice.
                if (name.equals(o.toString())) {
                    propertyMatches.add(call);
                }
            }
            super.accept(call, o);
            return null;
        }
        return call;
    }

    @Override
    public Object visit(UnaryNode unary, Object o) {
        if (unary != null && o != null) {
            List<ResolvedType> operands = new ArrayList<>();
            ResolvedType operand = unary.getOperand();
            ResolvedType other = unary.getAlternate();
            // Both operand and alternate are tested; a null one fails the instanceof check and is
            // skipped, and if both match the node is added twice.
            operands.add(operand);
            operands.add(other);
            for (ResolvedType e : operands) {
                if (!(e instanceof FieldAccessExpr)) {
                    continue;
                }
                String name = ((FieldAccessExpr) (e)).getReferencedName();
                if (name == null) {
                    continue;
                }
                if (name.equals(o.toString())) {
                    assignmentMatches.add(unary);
                }
            }
            super.accept(unary, o);
            return null;
        }
        return unary;
    }
}
