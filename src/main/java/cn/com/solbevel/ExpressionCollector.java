/*
 * Gathers, from one statement, the expressions that count as definitions for phi placement:
 * assignment targets, whose right side is not walked, and the operands of reference operators that
 * appear inside a call, unless their declaration's scope has children. A depth counter raised
 * around each call tells the unary visitor whether it is inside one. Callers clear the collector,
 * run it on a statement and copy the list before reusing it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/** Collects assignment targets and the operands referenced inside calls. */
class ExpressionCollector extends DefaultNodeVisitor<Object, Object> {

    private List<Expression> collected = new ArrayList<>();

    /**
     * Number of calls currently open around the node being visited; zero means outside any call,
     * where reference operands are ignored.
     */
    private int depth = 0;

    public void clear() {
        collected.clear();
    }

    public List<Expression> getCollected() {
        return collected;
    }

    @Override
    public Object visit(Assignment val, Object arg) {

        // Want all lhs keys
        Expression l = val.getTarget();
        if (l != null) {
            collected.add(l);
        }

        return null;
    }

    @Override
    public Object visit(FunctionCall jc, Object arg) {

        // Raised before walking the call's children so that reference operands among its arguments
        // are collected.
        depth++;
        super.visit(jc, arg);
        depth--;
        return null;
    }

    // handled like a call
    @Override
    public Object visit(ValueHolderNode val, Object arg) {

        // The cast makes this resolve statically to the FunctionCall overload, so these nodes also
        // raise the depth.
        return visit((FunctionCall) val, arg);
    }

    @Override
    public Object visit(UnaryNode uniu, Object arg) {

        if (uniu.getSymbol() == Operator.REF) {
            Expression operand =
                    ExpressionNames.asInstanceMember(uniu.getOperand());
            if (operand != null) {
                boolean instRef = false;
                if (operand.isVariable()) {
                    VariableDeclaration decl = operand.asVariable().getVarDecl();
                    if (decl != null) {
                        instRef = decl.getScope().getChildCount() > 0;
                    }
                }

                if (depth > 0 && !instRef) {
                    collected.add(operand);
                }
            }
        }

        return null;
    }

    @Override
    public Object visit(Block val, Object arg) {

        // Nested blocks are not descended into
        return null;
    }

}
