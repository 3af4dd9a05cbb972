/*
 * Attribute record holding an expression, a successor Block and a negated flag that is false until
 * set. AlternativeSlot adds a second block on top of these.
 */
package cn.com.solbevel;

public class ExpressionSlot extends AstAttributes {
    private ResolvedType expression ;
    private Block successor;
    private boolean negated;

    public ResolvedType getExpression() {
        return expression;
    }

    public void setExpression(ResolvedType expression) {
        this.expression = expression;
    }

    public Block getSuccessor() {
        return successor;
    }

    public void setSuccessor(Block successor) {
        this.successor = successor;
    }

    public boolean isNegated() {
        return negated;
    }

    public void setNegated(boolean negated) {
        this.negated = negated;
    }
}
