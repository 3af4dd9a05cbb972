/*
 * Source printer that hands variable names, field accesses, index accesses, quoted property
 * accesses and dereferences to a NodeFormatter and prints the text it returns.
 */
package cn.com.solbevel;

/**
 * Class for generating terminal text for an expression.
 */
class ExpressionTextPrinter extends SourcePrinter {

	final NodeFormatter printer;

	ExpressionTextPrinter(NodeFormatter printer, ProgramNode root) {
		super(root);
		this.printer = printer;
	}

	@Override
	public Object visit(VarNode lh, Object context) {
		printText(printer.formatName(lh));
		return null;
	}

	@Override
	public Object visit(FieldAccessExpr ko, Object context) {
		printText(printer.formatFieldAccess(ko));
		return null;
	}

	@Override
	public Object visit(ArrayTypeNode kc, Object context) {
		printText(printer.formatIndexAccess(kc));
		return null;
	}

	/**
	 * IndexedAccess maps to the quoted form x['y'], not to formatIndexAccess.
	 */
	@Override
	public Object visit(IndexedAccess kq, Object context) {
		printText(printer.formatPropertyAccess(kq));
		return null;
	}

	@Override
	public Object visit(PointerType km, Object context) {
		printText(printer.formatDereference(km));
		return null;
	}

}
