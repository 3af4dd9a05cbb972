/*
 * Turns basic blocks and their statements into text for DOT record labels. formatNode joins an
 * empty header, the statement lines and an empty footer. formatStatements asks statementTexts for
 * each statement's lines, then truncates, escapes and left-justifies each one. Expressions are
 * rendered through ExpressionTextPrinter, which calls back into formatName and the access
 * formatters, so a subclass can override those hooks; DEFAULT is a plain instance.
 */
package cn.com.solbevel;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Iterator;

public class NodeFormatter {

	/**
	 * Formats the supplied basic block as header, statements and footer.
	 */
	public String formatNode(BasicBlock bb) {
		StringBuilder sb = new StringBuilder();
		sb.append(nodeHeader(bb));
		sb.append(formatStatements(bb));
		sb.append(nodeFooter(bb));
		return sb.toString();
	}

	public String nodeHeader(BasicBlock bb) {
		return "";
	}

	/**
	 * Emit the statements in the basic block.
	 */
	public String formatStatements(BasicBlock bb) {
		StringBuilder sb = new StringBuilder();

		for (Statement insn : bb) {
			// A null iterator from an overriding statementTexts counts as no lines.
			for (Iterator<String> it = statementTexts(insn); it != null && it.hasNext();) {
				String str = it.next();

				// Lines longer than MAX_LABEL_LENGTH are cut to 197 characters plus three dots, so
				// a 250-character line becomes exactly 200.
				if (str.length() > MAX_LABEL_LENGTH) {
					str = str.substring(0, MAX_LABEL_LENGTH - 3) + "...";
				}

				sb.append(DotWriter.escapeLabel(str));
				sb.append("\\l");  // left justify the line
			}
		}

		return sb.toString();
	}

	/**
	 * Emit anything that goes after this node.
	 */
	public String nodeFooter(BasicBlock bb) {
		return "";
	}

	public Iterator<String> statementTexts(Statement insn) {
		String result;

		if (insn instanceof SingleChildBlock) {
			SingleChildBlock es = (SingleChildBlock)insn;
			ResolvedType value = es.getChild();
			result = formatExpression(value);
		} else if (insn instanceof Assignment) {
			Assignment aa = (Assignment)insn;
			String lhs = formatExpression(aa.getTarget());
			result = lhs + " = ";
			result += formatExpression(aa.getValue());
		} else if (insn instanceof PairNode) {
			PairNode is = (PairNode)insn;
			result = "if " + formatExpression(is.initialize());
		} else if (insn instanceof Link) {
			Link lj = (Link)insn;
			result = "while " + formatExpression(lj.initialize());
		} else if (insn instanceof TerminalStatement) {
			TerminalStatement kx = (TerminalStatement)insn;
			result = "return " + formatExpression(kx.getLinkedNode());
		} else if (insn instanceof EmptyList) {
			result = "noop ";
		} else if (insn instanceof Binding2) {
			Binding2 ld = (Binding2)insn;
			VariableDeclaration li = ld.getContainer();
			result = formatVariable(li);
		} else if (insn instanceof LabelNode) {
			LabelNode kz = (LabelNode)insn;
			result = "goto " + kz.getLabelName();
		} else {
			// Unknown statement kinds fall back to the class name with a Stmt or Statement suffix
			// removed, the package and the first three characters of the simple name dropped, then
			// lowercased; a.b.FooBarStmt gives a.b.FooBar and then bar.
			String name = insn.getClass().getName();
			if (name.endsWith("Stmt")) {
				name = name.substring(0, name.length()-4);
			} else if (name.endsWith("Statement")) {
				name = name.substring(0, name.length()-9);
			}
			result = name.substring(name.lastIndexOf('.') + 4).toLowerCase();
		}

		return Collections.singletonList(result).iterator();
	}

	public String formatVariable(VariableDeclaration li) {
		String result = "var " + li.getName();

		result += " : " + li.getType();

		return result;
	}

	public String formatExpression(ResolvedType kn) {
		// A missing expression prints as <null> instead of failing.
		if (kn == null) {
			return "<null>";
		}

		// Each call builds a fresh printer rooted at the expression, with type parameters shown.
		TextDumper pp = new ExpressionTextPrinter(this, kn);
		pp.setShowTypeParams(true);

		StringWriter sw = new StringWriter();
		pp.writeTo(sw);

		sw.flush();
		return sw.toString();
	}

	public String formatName(VarNode lh) {
		return lh.getSymbolName();
	}

	public String formatFieldAccess(FieldAccessExpr ko) {
		String result;

		result = formatExpression(ko.getReceiver());
		result += ".";
		result += ko.getFieldName();

		return result;
	}

	public String formatIndexAccess(ArrayTypeNode kc) {
		String result;

		result = formatExpression(kc.getLeft());
		result += "[";
		result += formatExpression(kc.getRight());
		result += "]";

		return result;
	}

	public String formatPropertyAccess(IndexedAccess kq) {
		String result;

		result = formatExpression(kq.getLeft());
		// Renders as obj['name'], unlike index access obj[i].
		result += "['";
		result += formatExpression(kq.getRight());
		result += "']";

		return result;
	}

	public String formatDereference(PointerType km) {
		String result;

		result = "*(" + formatExpression(km.getPointedType()) + ")";

		return result;
	}

	public static final NodeFormatter DEFAULT = new NodeFormatter();

	public static final int MAX_LABEL_LENGTH = 200;

}
