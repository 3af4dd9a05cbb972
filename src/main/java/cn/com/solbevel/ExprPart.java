/*
 * Renders a matched node as a name or as source. It keeps the Ref returned by the node's
 * getChildList and resolves it only when appended. Variable declarations, and variable nodes that
 * point to one, print as a symbol name; anything else prints through SourcePrinter.
 */
package cn.com.solbevel;

/**
 * Rendered representation of a raw expression that was matched
 */
public class ExprPart extends Printable {

    private final Ref<? extends ProgramNode> nodes;

    protected ExprPart(ProgramNode node) {
        this.nodes = node.getChildList();
    }

    @Override
    public void appendTo(StringBuilder sb, boolean verbose) {
        final ProgramNode node = nodes.get();
        VariableDeclaration element = null;
        if (node instanceof VariableDeclaration) {
            element = (VariableDeclaration) node;
        } else if (node instanceof VarNode) {
            element = ((VarNode) node).getVarDecl();
        }
        String text = null;
        // Verbose output uses the qualified name; short output uses the plain symbol name and
        // falls back to the shared inline label when there is none.
        if (element != null) {
            if (verbose) {
                text = ExpressionNames.getQualifiedSymbolName(element);
            } else {
                text = ExpressionNames.getSymbolName(element, true);
                if (text == null) {
                    text = ControlFlowStateFinding.inlineLabel;
                }
            }
        }
        if (text != null) {
            sb.append(text);
        } else if (node != null) {
            sb.append(new SourcePrinter(node).toSource());
        }
    }

}

// End ExprPart.java
