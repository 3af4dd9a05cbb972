/*
 * Collects string literals whose constant value contains a backslash and none of the special
 * characters listed in PathSeparatorRule; each literal's children are walked whether or not it
 * matched.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class PathStringVisitor extends DefaultNodeVisitor<Object, Object> {

    final PathSeparatorRule rule;

    PathStringVisitor(PathSeparatorRule rule) {
        this.rule = rule;
    }

    private List<LiteralExpression> matches = new ArrayList<>();

    public List<LiteralExpression> getMatches() {
        return matches;
    }

    @Override
    public Object visit(LiteralExpression expr, Object arg) {
        if (expr instanceof StringLiteral) {
            ConstValue rhs = expr.getTypeSet();
            // Without a known constant value the literal cannot be tested, so it is only walked.
            if (rhs == null) {
                super.accept((ProgramNode) expr, arg);
                return null;
            }
            if (rule.constMatches(rhs, PathSeparatorRule.backslashPattern)
                    && !rule.constMatches(rhs, PathSeparatorRule.specialCharPattern)) {
                matches.add(expr);
            }
        }

        super.accept((ProgramNode) expr, arg);
        return null;
    }

}
