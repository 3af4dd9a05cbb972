/*
 * Renders a ProgramNode into the given StringBuilder by visiting it with SourcePrinterVisitor and
 * a null context.
 */
package cn.com.solbevel;

public class ExpressionPrinter {

    public static void print(StringBuilder builder, ProgramNode expr) {
        expr.accept(new SourcePrinterVisitor(builder), null);
    }
}
