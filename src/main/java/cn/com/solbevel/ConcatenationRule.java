/*
 * Finds string assignments whose value is an addition or concatenation that uses the assigned
 * target itself, such as s = s + x. collectNodes runs a StringConcatVisitor over the function, and
 * that visitor calls isConcatenationOf back on this rule for each candidate.
 */
package cn.com.solbevel;

import java.util.List;

public class ConcatenationRule extends SecurityRule{

    /**
     * Recurses into nested nodes on either side and returns true once any operand, at any depth,
     * shares the excluded node's type node. For a + (b + s) with s excluded, the right branch
     * recurses and finds s. A node whose operator is neither ADD nor CONCATENATE yields false from
     * its own call.
     */
    public boolean isConcatenationOf(UnaryNode value, Expression excludedNode) {
        boolean result = false;
        Operator symbol = value.getSymbol();
        if (symbol != Operator.ADD && symbol != Operator.CONCATENATE) {
            return false;
        }

        ResolvedType left = value.getOperand();
        ResolvedType right = value.getAlternate();

        if (left instanceof UnaryNode) {
            result = this.isConcatenationOf((UnaryNode)left, excludedNode);
        }

        if (right instanceof UnaryNode) {
            // The || keeps a true already found on the left side.
            result = this.isConcatenationOf((UnaryNode)right, excludedNode) || result;
        }

        // Compare with left and right operands
        if (left instanceof Expression) {
            Expression node = (Expression) left;
            // The comparison is by reference rather than equals, so only the very same type node
            // object counts.
            if (excludedNode.getTypeNode() == node.getTypeNode()) {
                result = true;
            }
        }

        if (right instanceof Expression) {
            Expression node = (Expression) right;
            if (excludedNode.getTypeNode() == node.getTypeNode()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public List<? extends ProgramNode> collectNodes(FunDecl funDecl) {
        StringConcatVisitor visitor = new StringConcatVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "F27EA28E-B841-4A12-A272-AB39EA5F89AE";
    }
}
