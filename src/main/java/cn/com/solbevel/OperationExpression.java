/*
 * Chain node for an operation applied to an operand, keyed by the resulting expression. Its
 * constructor checks the chain stays acyclic once fields are set. Visiting adds one
 * operation-expression element built from the operand, the expression and, when available, its
 * path.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class OperationExpression extends PathChainNode implements Visitor {
    final TaintFunctionAnalyzer analyzer;
    private UnaryNode operand;
    private ResolvedType expression;

    public OperationExpression(TaintFunctionAnalyzer analyzer, PathChainNode parent, UnaryNode unaryNode, ResolvedType expression) throws ConflictException {
        super(analyzer, parent);
        this.analyzer = analyzer;
        this.operand = unaryNode;
        this.expression = expression;
        checkAcyclic();
    }

    @Override
    public void visit(ElementList fu) {
        // A path is derived only when the resolved type is an Expression; otherwise null is
        // passed.
        PathNode cap = null;
        if (expression instanceof Expression) {
            cap = ConstantPropagator.pathOf((Expression) expression);
        }
        fu.addChecked(analyzer.context6.tracker.createOperationExpression(analyzer.context6.method, null, this.operand, cap, expression, IssueType.EXACT));
    }

    @Override
    public int hashCode() {
        // Identity rests on the expression alone; two nodes with different operands but the same
        // expression compare equal.
        return expression.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof OperationExpression)) {
            return false;
        }
        OperationExpression other = (OperationExpression) CompareUtils.cast(o);
        return this.expression.equals(other.expression);
    }

    @Override
    public String toString() {
        return "Operation Expression: " + this.expression.toString() + "of" + this.operand.toString();
    }
}
