/*
 * Flags Equals and Compare calls that compare a variable or field with a password-like name
 * against the null constant. Each FunctionCall is checked before it goes to the base visitor.
 * checkComparison takes the receiver and the first argument and tries isNullCheck in both orders,
 * so null may be on either side. Argument values come from the owning PasswordPatternRule, and the
 * name test uses its passwordOrPwdPattern.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class NullComparisonVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ProgramNode> nullComparisons = new ArrayList<>();

    final PasswordPatternRule owner;

    NullComparisonVisitor(PasswordPatternRule owner) {
        this.owner = owner;
    }

    /** null 值比较相关的违规调用或表达式列表 */
    public List<ProgramNode> getNullComparisons() {
        return nullComparisons;
    }

    @Override
    public Object visit(FunctionCall cs, Object arg) {
        checkComparison(cs);
        super.accept(cs, arg);
        return null;
    }

    private void checkComparison(FunctionCall cs) {
        if (cs == null) {
            return;
        }

        if (!"Equals".equals(cs.getReferencedName()) && !"Compare".equals(cs.getReferencedName())) {
            return;
        }

        ResolvedType receiver = PasswordPatternRule.getReceiverValue(cs);

        List<ResolvedType> args = owner.getArgValues(cs);
        // A call with no arguments is never flagged. Arguments after the first are ignored.
        if (args.isEmpty()) {
            return;
        }
        ResolvedType arg = args.get(0);

        // The || means a call is added only once, even when both orders match.
        if (isNullCheck(receiver, arg) || isNullCheck(arg, receiver)) {
            nullComparisons.add(cs);
        }
    }

    /**
     * True only when val2 is the null constant and val1 is a VarNode or FieldAccessExpr with
     * a matching name and a known, non-boolean type.
     */
    private boolean isNullCheck(ResolvedType val1, ResolvedType val2) {
        if (val1 == null || val2 == null) {
            return false;
        }

        // Only a constant named null counts. Any other constant, or a value with no constant,
        // fails here.
        ConstValue constVal = val2.getTypeSet();
        if (constVal == null || !constVal.isNamed("null")) {
            return false;
        }

        if (val1 instanceof VarNode || val1 instanceof FieldAccessExpr) {
            Expression expr = (Expression) val1;

            // heuristic: the expression name must match the rule's name pattern
            String name = expr.getReferencedName();
            if (StringUtils.isBlank(name) || !PasswordPatternRule.passwordOrPwdPattern.matcher(name).matches()) {
                return false;
            }

            // heuristic: expression should not be a boolean
            String typeName = PasswordPatternRule.getTypeName(expr.getResolvedType());
            // For example, a matching name typed System.Boolean or bool is not reported. A blank
            // or unresolved type name also fails.
            if (StringUtils.isBlank(typeName) || "System.Boolean".equals(typeName) || typeName.startsWith("bool")) {
                return false;
            }

            return true;
        }

        return false;
    }

}
