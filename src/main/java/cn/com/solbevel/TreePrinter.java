/*
 * Visitor that prints the tree to standard output, one line per node that reaches accept, indented
 * by the depth passed as the visitor context.
 */
package cn.com.solbevel;

import java.io.PrintStream;

public class TreePrinter extends DefaultNodeVisitor<Integer, Object> {
    protected PrintStream out() {
        return System.out;
    }

    protected void printNode(ProgramNode programNode, int i) {
        StringBuilder sb = new StringBuilder();
        // Depth 2 yields ".. .. " before the node text.
        for (int i2 = 0; i2 < i; i2++) {
            sb.append(".. ");
        }
        out().println(sb.toString() + programNode.toString());
    }

    @Override
    protected void accept(ProgramNode programNode, Integer number) {
        printNode(programNode, number.intValue());
        // Children get depth plus one, boxed back to Integer as their context.
        super.accept(programNode, number.intValue() + 1);
    }
}
