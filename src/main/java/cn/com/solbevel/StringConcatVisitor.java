/*
 * Checks each assignment for a string target being set to a concatenation that includes the target
 * itself, and collects those target expressions. The link lookup, the target check and
 * isConcatenationOf all come from ConcatenationRule. Each assignment is checked and then its
 * children are walked.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class StringConcatVisitor extends DefaultNodeVisitor<Object, Object> {
    final ConcatenationRule owner;
    private List<Expression> matches = new ArrayList<>();

    public StringConcatVisitor(ConcatenationRule owner) {
        this.owner = owner;
    }

    public List<Expression> getMatches() {
        return matches;
    }

    private void checkConcatenatedString(Assignment statement) {

        // An assignment for which findNewChild gives null is not checked. The link found here is
        // kept for the local-variable test at the end.
        Link params = owner.findNewChild(statement);
        if (params == null) {
            return;
        }

        Expression assignmentTarget = statement.getTarget();
        // Binary targets must pass hasResolvableTarget; other targets go straight to the type
        // check.
        if (assignmentTarget instanceof BinaryNode) {
            BinaryNode assignmentNode = (BinaryNode) assignmentTarget;
            if (!owner.hasResolvableTarget(assignmentNode)) {
                return;
            }
        }

        String typeName = owner.getTypeName(assignmentTarget.getResolvedType());
        // only string assignments are checked
        if (!"System.String".equals(typeName)) {
            return;
        }
        // check if the assignment statement is setting concatenated string
        ResolvedType assignmentValue = statement.getValue();

        if (!(assignmentValue instanceof UnaryNode)) {
            return;
        }
        UnaryNode valueObj = (UnaryNode) assignmentValue;

        // For example, s = s + suffix passes because the target s appears as an operand. s = a + b
        // does not, unless a or b shares the target's type node.
        if (!owner.isConcatenationOf(valueObj, assignmentTarget)) {
            return;
        }

        // A local whose declaration maps to the very same link object as this assignment is
        // skipped. Locals declared under another link, and all other targets, are reported.
        if (assignmentTarget instanceof VarNode) {
            VariableDeclaration decl = ((VarNode) assignmentTarget).getVarDecl();
            if (owner.findNewChild((ProgramNode) decl) == params) {
                return;
            }
        }

        this.matches.add(assignmentTarget);
    }

    @Override
    public Object visit(Assignment value, Object data) {
        this.checkConcatenatedString(value);
        super.accept(value, data);
        return null;
    }
}
