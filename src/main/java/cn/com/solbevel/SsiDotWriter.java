/*
 * Helpers around SSI analysis: marking variables whose reference is taken as open, merging a
 * stored value's definition set into its target, and writing a function's SSA graph to a DOT file
 * labelled with a flow-analysis summary. When a store adds anything, the enclosing function's
 * reaching definitions are cleared and it is marked done.
 */
package cn.com.solbevel;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Set;

public class SsiDotWriter {
	public static void markEscaped(UnaryNode unary) {
		// Only &v of a plain variable marks its declaration; other operands are left alone.
		if (unary.getSymbol() == Operator.REF) {
			ResolvedType reth = unary.getOperand();
			if (reth instanceof Expression) {
				Expression expr = (Expression) reth;
				if (expr.isVariable()) {
					VarNode memb = expr.asVariable();
					VariableDeclaration decl = memb.getVarDecl();
					decl.setOpen(true);
				}
			}
		}
	}

	public static void refreshAfterStore(Assignment assignment) {
		Expression target = assignment.getTarget();
		Set<ReceiverType> usages = assignment.getValue().getDefinitionSet(true);
		boolean changed = false;
		if (target.isFieldAccess()) {
			FieldAccessExpr access = target.asFieldAccess();
			FieldMeta vardecl = access.getField();
			// A field of UnknownType is not updated, leaving changed false.
			if (!(vardecl instanceof UnknownType)) {
				changed = vardecl.addUsages(usages);
			}
		} else if (target.isVariable()) {
			VarNode lhs = target.asVariable();
			VariableDeclaration vardecl = lhs.getVarDecl();
			changed = vardecl.addReceiverTypes(usages);
		}
		// Reaching definitions are cleared only when the target gained new entries.
		if (changed) {
			FunDecl root = assignment.getRoot();
			root.clearReachingDefs();
			root.markAsDone();
		}
	}

	/** Writes DOT representation of the SSI graph. */
	public static void writeSsiDot(FunDecl contain, PrintStream ps) {

		SummaryStore summaryStore = null;

		try {
			DefaultFlowBuilder fb1 = new DefaultFlowBuilder(contain, "PrintSsi");
			// If the analysis fails, the failure is logged and the method returns before
			// announcing or writing a file.
			summaryStore = FlowAnalysis.analyze(fb1, false, contain.getSsa());
		} catch (Exception e) {
			ProjectLogger.fine("Exception building SSI", e);
			return;
		}

		// The name is relative, so the file goes to the process's working directory and replaces
		// any file of that name.
		String filename = contain.getName() + ".ssi.dot";
		ps.println("Writing DOT file \"" + filename + "\"");

		try {
			// try-with-resources closes the file even if writeDot throws; that exception is
			// logged, not rethrown.
			try (PrintStream fileOut = new PrintStream(new FileOutputStream(
					filename))) {
				fileOut.println("// EXACT: " + contain);
				DotWriter.writeDot(fileOut, contain.getSsa(),
						new DotLabelBuilder<>(summaryStore));
			}
		} catch (Exception e1) {
			ProjectLogger.fine("Exception rendering SSI", e1);
		}
	}

	public static void writeSsiDotToDir(FunDecl contain,
			SummaryStore summaryStore, String outputDir) {

		// Uses a summary computed by the caller; the path joins outputDir and the file name with a
		// backslash.
		String filename = contain.getName() + ".ssi.dot";

		try {
			try (PrintStream fileOut = new PrintStream(new FileOutputStream(
					outputDir + "\\" + filename))) {
				fileOut.println("// EXACT: " + contain);
				DotWriter.writeDot(fileOut, contain.getSsa(),
						new DotLabelBuilder<>(summaryStore));
			}
		} catch (Exception e1) {
			ProjectLogger.fine("Exception rendering SSI", e1);
		}
	}

}
