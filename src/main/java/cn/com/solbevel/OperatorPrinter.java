/*
 * Renders a matched operator expression as a fixed label followed by its operator's text, ignoring
 * the verbose flag.
 */
package cn.com.solbevel;

class OperatorPrinter extends Printable {

    private OperatorExpression node;

    public OperatorPrinter(OperatorExpression node) {
        this.node = node;
    }

    @Override
    public void appendTo(StringBuilder sb, boolean verbose) {
        final Operator operator = node.getSymbol();
        sb.append("运算符 " + operator.getText());
    }

}

// End OperatorPrinter.java
