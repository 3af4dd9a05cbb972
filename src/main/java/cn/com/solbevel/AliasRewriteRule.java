package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrite rule that reports a call whose first argument variable has no use after the call in the same block and
 * no use in a block that reaches the call.
 */
public class AliasRewriteRule {
	public static boolean applyAliasRule(SemanticAnalyzer result, FunctionDescriptor parent,
			FunctionCall output, FunctionDescriptor meth, SemanticRule source) {
		ResolvedType arg = SemanticAnalyzer.childAt(output, 0);
		if (arg == null) {
			return false;
		}
		
		// skip back over assignments to the argument
		VarNode aliasingNode = null;
		boolean allowOutOfOrder = false;
		SsaVariable version;
		// Each step replaces arg with the value assigned to its version. The defining expression's
		// parent is taken to be that assignment.
		while (arg instanceof VarNode && ((VarNode) arg).isNamedVar()) {
			version = ((VarNode) arg).toSubject();
			if (version == null) {
				ProjectLogger.fine(20327, ((VarNode) arg).getVarName(), arg.getLocation().getShortLocation());
				break;
			}
			if (version.getExpr() == null) {
				ProjectLogger.fine(20356, version);
				break;
			}
			arg = ((Assignment) version.getExpr().getParent()).getValue();
		}
		// resolve REF nodes
		if (arg instanceof UnaryNode) {
			UnaryNode ref = (UnaryNode) arg;
			if (ref.getSymbol() == Operator.REF) {
				ResolvedType innerArg = ref.getOperand();
				if (innerArg instanceof VarNode) {
					aliasingNode = (VarNode) innerArg;
					// Through a REF the variable can change outside the current version, so uses
					// of all its versions are checked.
					allowOutOfOrder = true;
				} else if (innerArg instanceof BinaryNode) {
					BinaryNode assign = (BinaryNode) innerArg;
					// the left-hand side of an assignment is the aliasing node
					if (assign.getLeft() instanceof VarNode) {
						aliasingNode = (VarNode) assign.getLeft();
					}
				}
			}
		} else if (arg instanceof VarNode) {
			aliasingNode = (VarNode) arg;
		}
		if (aliasingNode == null) {
			return false;
		}
		VariableDeclaration liRef = aliasingNode.getVarDecl();
		// Temporaries, captured locals and locals with no root function are not checked.
		if (liRef.isTemporary() || liRef.isOpen() || liRef.getRoot() == null) {
			return false;
		}
		version = SsaFlowUtil.resolveExprVersion(aliasingNode);
		if (version == null) {
			return false;
		}
		List<Operand> uses;
		if (allowOutOfOrder) {
			// look at all versions of this variable if the argument was a REF
			List<SsaVariable> versions = SsaVariable.getVersions(liRef);
			uses = new ArrayList<Operand>();
			for (SsaVariable version2 : versions) {
				uses.addAll(version2.getUses());
			}
		} else {
			uses = version.getUses();
		}
		Statement calledStmt = output.getEnclosingStatement();
		BasicBlock calledBlock = calledStmt.getBasicBlock();
		// Position within the parent; uses in the same block are ordered by this index.
		int calledIndex = calledStmt.getParent().indexOfChild(calledStmt);
		boolean allowAlias = false;
		for (Operand use : uses) {
			BasicBlock useBlock;
			int useIndex;
			if (use instanceof PhiOperand) {
				PhiNode phi = ((PhiOperand) use).getPhi();
				if (phi.getResult().getUses().isEmpty()) {
					// phi output var not in use position anywhere
					continue;
				} else {
					useBlock = phi.getMethod();
					// -1 makes a phi use in the call's own block never count as after the call.
					useIndex = -1;
				}
			} else if (use instanceof DefinitionOperand) {
				Statement defStmt = ((DefinitionOperand) use).getDefinition().getEnclosingStatement();
				useBlock = defStmt.getBasicBlock();
				useIndex = defStmt.getParent().indexOfChild(defStmt);
			} else {
				assert false : "Unknown SSAUse type " + use;
				return false;
			}
			if (useBlock.equals(calledBlock)) {
				// within the same block, only a use after the call counts
				if (useIndex > calledIndex) {
					allowAlias = true;
					break;
				}
			} else if (calledBlock.isReachableFrom(useBlock)) {
				allowAlias = true;
				break;
			}
		}
		if (!allowAlias) {
			result.reportIssue(parent, output, null, meth, source);
			return true;
		}
		return false;
	}
}
