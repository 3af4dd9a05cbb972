/*
 * Turns program nodes back into source-like text by overriding the visits of TextDumper. toSource
 * writes the whole tree to a string, then rewrites escaped this markers. The visits for field
 * access, calls, unary nodes, variables, array nodes, labels and literals choose punctuation,
 * using C style where the node's scope says so. printText maps two placeholder tokens before
 * writing.
 */
package cn.com.solbevel;

import java.io.StringWriter;
import java.util.List;

public class SourcePrinter extends TextDumper {
	public SourcePrinter(ProgramNode node) {
		super(node);
		// Type parameters are left out of the printed source.
		setShowTypeParams(false);
	}

	public String toSource() {
		StringWriter writer = new StringWriter();
		super.writeTo(writer);
		String result = writer.toString();
		// unescaping hack
		result = result.replaceAll("this~", "this");
		// Outer-instance qualifiers are dropped only when the project type is NEW.
		if (SkyContextHolder.getSkyContext().getProjectType() == ProjectType.NEW) {
			result = result.replaceAll("this.outer~", "");
		}
		return result;
	}

	@Override
	public Object visit(FieldAccessExpr n, Object p) {
		emitLocation(n);

		ResolvedType fEnclosing = n.getReceiver();

		if (fEnclosing != null) {
			// A flagged array node is treated as its left side, as visit(ArrayTypeNode) does.
			if(fEnclosing instanceof ArrayTypeNode && ((ArrayTypeNode)fEnclosing).isFlagSet()) {
				fEnclosing = ((ArrayTypeNode)fEnclosing).getLeft();
			}
			if(fEnclosing instanceof PointerType) {
				((PointerType)fEnclosing).getPointedType().accept(this,p);
				// A C-style scope uses "->" after a pointer receiver; any other scope uses ".".
				if(n.getSymbolScope().isCStyle()) printText("->");
				else printText(".");
			}
			else {
				fEnclosing.accept(this, p);
				printText(".");
			}
		}
		printText(n.getDisplayName());
		return null;
	}

	public static final String thisName = ControlFlowStateFinding.inlineLabel;

	@Override
    public Object visit(FunctionCall n, Object p) {
		emitLocation(n);
		printTemplateArgs(n,p);

		List<Expression> args = n.getArguments();
		FunctionDescriptor fn = n.resolveFunction();
		int skipfirst = 0;
		// Instance-of calls print as "(a op b)", with the namespace name between the first two
		// arguments, so they need at least two arguments.
		if (ExpressionNames.isInstanceOfCall(fn)) {
			printText("(");
			args.get(0).accept(this, p);
			printText(" ");
			printText(fn.getNamespace().getName());
			printText(" ");
			args.get(1).accept(this, p);
			printText(")");
			return null;
		}
		// For an instance call the first argument is the receiver: args [obj, x] print as
		// "obj.name(x)".
		if( fn != null && !fn.isStaticOrTopLevel() ) {
			assert(!args.isEmpty());
			skipfirst = 1;
			args.get(0).accept(this, p);
			printText(".");
		}

		// The name comes from the display name first, then the enclosing node, then the referenced
		// name.
		if( n.hasName() ) printText(n.getDisplayName());
		else if( n.getEnclosingNode() != null ) n.getEnclosingNode().accept(this, p);
		else printText(n.getReferencedName());
		printText("(");

		for (int i = skipfirst != 0 ? 1 : 0; i < args.size(); i++) {
			Expression e = args.get(i);
			e.accept(this, p);

			if (i + 1 < args.size())
				printText(", ");
		}
		printText(")");
		return null;
	}

	@Override
	public Object visit(UnaryNode n, Object p) {
		emitLocation(n);

		final Expression refTarget = unwrapRefTarget(n);
		// ref(x[0]) prints as plain x.
		if (refTarget != null) {
			refTarget.accept(this, p);
			return null;
		}

		printTemplateArgs(n,p);
		printText("(");
		// Constant nodes print a unary operator before or after the operand; other nodes print
		// "(operand op alternate)".
		if( n.isConstant() ) {
			if( !n.getSymbol().isPostfix() ) {
				printText(n.getSymbol().getText());
				n.getOperand().accept(this, p);
			}
			else {
				n.getOperand().accept(this, p);
				printText(n.getSymbol().getText());
			}
		}
		else {
			n.getOperand().accept(this, p);
			printText(" ");
			printText(n.getSymbol().getText());
			printText(" ");
			n.getAlternate().accept(this, p);
		}
		printText(")");
		return null;
	}

	/** Turns ref(x[0]) back into x; returns null for anything else. */
	private static Expression unwrapRefTarget(UnaryNode un) {
		if( un.getSymbol() != Operator.REF ) return null;
		ResolvedType oper = un.getOperand();
		if( !(oper instanceof ArrayTypeNode) ) return null;
		ArrayTypeNode atn = (ArrayTypeNode)oper;
		ResolvedType index = atn.getRight();
		if( !(index instanceof LongLiteral) ) return null;
		if( ((LongLiteral)index).longValue() != 0L ) return null;
		return atn.getLeft();
	}

	@Override
	public Object visit(VarNode n, Object p) {
		VariableDeclaration v = n.getVarDecl();
		ProgramNode res = null;
		// A `this` variable is replaced by its canonical node when that node differs; otherwise it
		// prints the shared label.
		if (v != null && v.isThis()) {
			res = CanonicalResolver.resolveCanonical(v);
		}
		if (res != null && res != n) {
			res.accept(this, p);
		}
		else if(n.isNamedVar())
			printText(thisName);
		else printText(v.getSymbolNode().getName());
		return null;
	}

	@Override
    public Object visit(FunRefExpr n, Object p) {
		printText(n.getTypeNode().getName());
		return null;
	}

	@Override
	public Object visit(ArrayTypeNode n, Object p) {
		if(n.isFlagSet()) return n.getLeft().accept(this,p);
		else return super.visit(n, p);
	}

    @Override
    public Object visit(LabelNode n, Object p) {
        printText("goto ");
        printText(n.getLabelName());
        return null;
    }

	@Override
	public Object visit(VariableDeclaration n, Object p) {
		if(n.isThis()){
			printText(thisName);
		}
		else printText(n.getName());
		return null;
	}

	@Override
	public Object visit(LiteralExpression n, Object p) {
		printTemplateArgs(n,p);

		final LiteralKind kind = n.kind();
		switch (kind) {
		case STRING:
			printText('"' + ExpressionNames.escapeJava(n.getText()) + '"');
			break;

		case CHAR:
			printText('\'' + ExpressionNames.escape(Character.toString(n.charValue()), true) + '\'');
			break;

		case BOOLEAN:
			printText(Boolean.toString(n.booleanValue()));
			break;

		case INT:
			printText(Integer.toString(n.intValue()));
			break;

		case LONG:
			printText(Long.toString(n.longValue()));
			break;

		case FLOAT:
			printText(Float.toString(n.floatValue()));
			break;

		case DOUBLE:
			printText(Double.toString(n.doubleValue()));
			break;

		case NULL:
			// A null literal prints as NULL in a C-style scope and as null elsewhere.
			printText(n.getSymbolScope().isCStyle() ? "NULL" : "null");
			break;
		case CLASS:
			printText( n.getText()+".class");
			break;
		default:
			assert(false);
		}
		return null;
	}

	@Override
	protected void printText(String text) {
		// Only exact matches are mapped: ":new:" becomes "new " and ":*: " becomes "*"; any other
		// text is printed unchanged.
		if(":new:".equals(text)) text = "new ";
		if(":*: ".equals(text)) text = "*";
		out.print(text);
	}

}
