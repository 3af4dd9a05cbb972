/*
 * Prints array nodes and variables as source text, narrowing the inherited printer. A flagged
 * array node prints only its left side. Otherwise it prints the base type, then the right side in
 * brackets, and wraps a pointer base in parentheses.
 */
package cn.com.solbevel;

public class ArraySourcePrinter extends SourcePrinter {
    public ArraySourcePrinter(ProgramNode node) {
        super(node);
    }


    @Override
    public Object visit(VarNode n, Object p) {
        VariableDeclaration v = n.getVarDecl();

        // Unlike SourcePrinter, this does not resolve `this` variables to a canonical node: named
        // variables print the shared label, and others print their declared name.
        if(n.isNamedVar())
            printText(thisName);
        else printText(v.getSymbolNode().getName());
        return null;
    }

    @Override
    public Object visit(ArrayTypeNode n, Object p) {
        if(n.isFlagSet()) return n.getLeft().accept(this,p);
        else {
            ResolvedType baseType= n.getLeft();
            if(n.getLeft() instanceof PointerType) printText("(");
            printTemplateArgs(n,p);
            // The pointer itself is not printed, only the type it points to, inside the
            // parentheses opened above.
            if(baseType instanceof PointerType) baseType=((PointerType)baseType).getPointedType();
            baseType.accept(this, p);
            if(n.getLeft() instanceof PointerType) printText(")");

            printText("[");
            n.getRight().accept(this, p);
            printText("]");
            return null;
        }
    }
}
