/*
 * Static helpers for SSA versions. They map a variable or field-access node to its version, follow
 * copy assignments back to a value, and gather the uses of a version across phi results and plain
 * copies. Each lookup first calls postProcess on the node's function, so the version attribute
 * under SsaTransform.ssaVarKey can be read. collectValues and findTerminalValue walk definitions
 * backwards, while collectUses and collectNonPhiUses walk uses forwards with a worklist and a seen
 * set. loggedSignatures is static and shared by every caller.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class SsaFlowUtil {
	/**
	 * Follows a chain of copies such as a = b; b = c backwards while each version has no phi and
	 * has a defining expression. A non-variable assigned value, for example the literal in b = 5,
	 * is returned at once. Otherwise current_val holds the last variable node seen and is returned
	 * when the chain breaks, copies onto itself or has no version. When the loop ends normally,
	 * current_val is returned only if it names a variable declared directly in a function,
	 * otherwise null.
	 */
	public static ResolvedType findTerminalValue(SsaVariable variable) {
		ResolvedType current_val = null;
		while (variable.getBlock() == null && (null != variable.getExpr() || null != variable.getInlinedExpr())) {
			Assignment lastAssign = null;
			if (null != variable.getExpr()) {
				Statement lastStmt = variable.getExpr().getEnclosingStatement();
				if (lastStmt instanceof Assignment)
					lastAssign = (Assignment) lastStmt.getEnclosingStatement();
			} else if (null != variable.getInlinedExpr()) {
				Statement lastStmt = variable.getInlinedExpr().getEnclosingStatement();
				if (lastStmt instanceof Assignment) {
					Assignment assignStmt = (Assignment) lastStmt;
					if (variable.getInlinedExpr().isDescendantOf(assignStmt))
						lastAssign = (Assignment) lastStmt;
				}
			}
			if (null == lastAssign)
				return current_val;
			ResolvedType value = lastAssign.getValue();
			if (!(value instanceof Expression) || !((Expression) value).isVariable()) {
				return value;
			}
			SsaVariable newVariable = resolveExprVersion(((Expression) value).asVariable());
			// A self-copy would repeat forever, so the walk stops with the value found so far.
			if (variable == newVariable)
				return current_val;
			variable = newVariable;
			current_val = value;
			if (variable == null)
				return current_val;
		}
		if (current_val instanceof VarNode) {
			VarNode node = (VarNode) current_val;
			if (node.getVarDecl().getParent() instanceof FunDecl)
				return current_val;
		}
		return null;
	}

	/**
	 * Returns every value that can reach version, following phi inputs and instance-member
	 * references. It returns null, not a partial list, when any path ends at a version with no
	 * assignment.
	 */
	public static List<ResolvedType> collectValues(SsaVariable version) {
		List<ResolvedType> values = new LinkedList<ResolvedType>();
		try {
			collectValuesInto(version, values, new LinkedHashSet<SsaVariable>());
			return values;
		} catch (UnresolvableChainException _expt) {
			return null;
		}
	}

	/**
	 * processed lets each version contribute once, so phi cycles end and a definition reached by
	 * two inputs is not added twice. A value that is an instance member is replaced by the values
	 * of its own version, or kept as it is when no version resolves.
	 */
	private static void collectValuesInto(SsaVariable version, List<ResolvedType> values, HashSet<SsaVariable> processed)
			throws UnresolvableChainException {
		PhiNode phi = version.getBlock();
		if (!processed.add(version)) {
			return;
		}
		if (phi != null) {
			for (SsaVariable predecessor : phi.getIncomingKeys()) {
				collectValuesInto(predecessor, values, processed);
			}
		} else {
			Assignment lastAssign = null;
			if (null != version.getExpr()) {
				Statement lastStmt = version.getExpr().getEnclosingStatement();
				if (lastStmt instanceof Assignment)
					lastAssign = (Assignment) lastStmt;
			} else if (null != version.getInlinedExpr()) {
				Statement lastStmt = version.getInlinedExpr().getEnclosingStatement();
				if (lastStmt instanceof Assignment) {
					Assignment assignStmt = (Assignment) lastStmt;
					if (version.getInlinedExpr().isDescendantOf(assignStmt))
						lastAssign = (Assignment) lastStmt;
				}
			}

			if (lastAssign == null)
				throw new UnresolvableChainException();
			ResolvedType value = lastAssign.getValue();
			Expression ref = ExpressionNames.asInstanceMember(value);
			if (ref != null) {
				SsaVariable newVer = resolveRefVersion(ref);
				if (newVer == null) {
					values.add(value);
				} else {
					collectValuesInto(newVer, values, processed);
				}
			} else {
				values.add(value);
			}
		}
	}

	/**
	 * Returns the non-phi uses of variable and of every phi result it flows into, directly or
	 * through other phis. Each version is pushed once, so phi cycles end; the order follows the
	 * stack, not the source.
	 */
	public static List<Operand> collectUses(SsaVariable variable) {
		List<Operand> uses = new ArrayList<Operand>();
		Set<SsaVariable> alreadyAdded = new HashSet<SsaVariable>();
		Stack<SsaVariable> worklist = new Stack<SsaVariable>();
		alreadyAdded.add(variable);
		worklist.add(variable);
		while (!worklist.isEmpty()) {
			SsaVariable current = worklist.pop();
			for (Operand use : current.getUses()) {
				if (use instanceof PhiOperand) {
					SsaVariable newVar = ((PhiOperand) use).getPhi().getResult();
					if (alreadyAdded.contains(newVar))
						continue;
					alreadyAdded.add(newVar);
					worklist.add(newVar);
					continue;
				}
				uses.add(use);
			}
		}
		return uses;
	}

	/**
	 * Like collectUses, except that an operand forming the whole right side of a copy into a
	 * non-temporary variable is not returned; the version of the copy's target is followed
	 * instead. Example: for v, the statement x = v contributes x's uses rather than that use of v.
	 */
	public static List<Operand> collectNonPhiUses(SsaVariable variable) {
		List<Operand> uses = new LinkedList<Operand>();
		Set<SsaVariable> alreadyAdded = new HashSet<SsaVariable>();
		Stack<SsaVariable> worklist = new Stack<SsaVariable>();
		alreadyAdded.add(variable);
		worklist.add(variable);
		while (!worklist.isEmpty()) {
			SsaVariable current = worklist.pop();
			for (Operand use : current.getUses()) {
				if (use instanceof PhiOperand) {
					SsaVariable newVar = ((PhiOperand) use).getPhi().getResult();
					if (alreadyAdded.contains(newVar))
						continue;
					alreadyAdded.add(newVar);
					worklist.add(newVar);
					continue;
				}
				SsaVariable newVar = resolveUseTarget(use);
				if (newVar != null) {
					if (alreadyAdded.contains(newVar))
						continue;
					alreadyAdded.add(newVar);
					worklist.add(newVar);
					continue;
				}
				uses.add(use);
			}
		}
		return uses;
	}

	/**
	 * Returns the target version only when the use is a LocalOperand that is exactly the assigned
	 * value of an assignment to a variable that is not temporary and has a root function. Any
	 * other shape gives null.
	 */
	private static SsaVariable resolveUseTarget(Operand use) {
		if (!(use instanceof LocalOperand)) {
			return null;
		}
		Expression local = ((LocalOperand) use).getLocal();
		if (!(local.getParent() instanceof Assignment)) {
			return null;
		}
		Assignment assign = (Assignment) local.getParent();
		if (assign.getValue() != local) {
			return null;
		}
		Expression target = assign.getTarget();
		if (!(target instanceof Expression)) {
			return null;
		}
		Expression targetExpr = target;
		if (!targetExpr.isVariable()) {
			return null;
		}
		VariableDeclaration localVar = targetExpr.asVariable().getVarDecl();
		if (!localVar.isTemporary() && localVar.getRoot() != null) {
			return targetExpr.toSubject();
		}
		return null;
	}

	/**
	 * Returns the version stored on a declaration after forcing its function's postProcess; the
	 * assert requires the declaration to belong directly to a FunDecl.
	 */
	public static SsaVariable resolveVarVersion(VariableDeclaration var) {
		assert var.getParent() instanceof FunDecl;
		FunDecl fun = var.getRoot();
		if (fun != null) {
			fun.postProcess();
		}
		return var.getObjectAttribute(SsaTransform.ssaVarKey);
	}

	/**
	 * May return null, which AliasRewriteRule treats as nothing to report.
	 */
	public static @Nullable
	SsaVariable resolveExprVersion(VarNode expr) {
		FunDecl fun = expr.getRoot();
		if (fun != null) {
			fun.postProcess();
		}
		SsaVariable version = expr.getObjectAttribute(SsaTransform.ssaVarKey);
		// a missing version is reported once per name, and only for an expression in an
		// unvisited block of an already processed function
		if (version == null && expr.getVarDecl().getRoot() != null) {
			if (expr.getEnclosingStatement() != null && expr.getEnclosingStatement().getBasicBlock() != null
					&& !expr.getEnclosingStatement().getBasicBlock().isVisited() && fun != null
					&& fun.isPostProcessed() && !TransformerRegistry.isMarkedTransformed(fun)) {
				if (loggedSignatures.add(expr.getVarName())) {
					ProjectLogger.fine(20326, expr.getVarName());
				}
			}
		}
		return version;
	}

	/**
	 * Dispatches by node kind; an expression that is neither a variable nor a field access has no
	 * version.
	 */
	public static SsaVariable resolveRefVersion(Expression ref) {
		if (ref.isVariable()) {
			return resolveExprVersion(ref.asVariable());
		} else if (ref.isFieldAccess()) {
			return resolveInlinedVersion(ref.asFieldAccess());
		}
		return null;
	}

	public static SsaVariable resolveInlinedVersion(FieldAccessExpr expr) {
		FunDecl fun = expr.getRoot();
		if (fun != null) {
			fun.postProcess();
		}
		return expr.getObjectAttribute(SsaTransform.ssaVarKey);
	}

	/**
	 * Keys are names, not declarations, so two variables with the same name share one log entry.
	 */
	private static final Set<String> loggedSignatures = new SynchronizedPersistentSet<String>();
}
