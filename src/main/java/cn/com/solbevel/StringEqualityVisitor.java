/*
 * Collects EQUAL expressions whose left operand has type System.String and whose right operand is
 * a null literal or a literal with empty text. Each operator expression is checked and then its
 * children are walked.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringEqualityVisitor extends DefaultNodeVisitor<Object, Object> {
    final StringEqualityRule owner;
    private List<OperatorExpression> matches = new ArrayList<>();

    public StringEqualityVisitor(StringEqualityRule owner) {
        this.owner = owner;
    }

    public List<OperatorExpression> getMatches() {
        return matches;
    }

    private void checkStringEquality(OperatorExpression value) {
        if (value == null) {
            return;
        }

        ResolvedType left = value.getOperand();
        // The left operand is expected to be present; a null one would throw here.
        TypeRef type = left.getResolvedType();

        String name = owner.getTypeName(type);
        // Array types are excluded even if their type name resolves to System.String.
        if ((type instanceof ArrayTypeBase) || !"System.String".equals(name)) {
            return;
        }

        if (value.getSymbol() != Operator.EQUAL) {
            return;
        }

        ResolvedType right = value.getAlternate();
        // report comparisons with null or an empty string literal
        if (!(right instanceof NullLiteral) && !(right instanceof LiteralExpression && TextUtils.isEmpty(((LiteralExpression) right).toText()))) {
            return;
        }

        this.matches.add(value);
    }

    @Override
    public Object visit(OperatorExpression value, Object data) {
        this.checkStringEquality(value);
        super.accept(value, data);
        return null;
    }
}
