/*
 * Finds the first statement worth reporting in each unreachable basic block of a function and adds
 * one StructuralTrace issue for it. propagateCopies reads the function's list of unreachable
 * blocks and passes each one to tryRewriteMethod. tryRewriteMethod skips blocks that are not
 * leaders and blocks whose forward walk reaches a catch region. rewriteChain then asks
 * findCandidateStatement for a statement that passes isSafeToMove and hasNoEarlierDef, and if none
 * passes it moves on through single non-leader successors. Block marks are the shared state: once
 * a block is marked it is never reported again.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reports an issue at the first reportable statement of each unreachable basic block of a function.
 */
public class CopyPropagator {
	public static void propagateCopies(SemanticAnalyzer analyzer, FunDecl fun, RuleDescriptor rule) {
		if (!fun.getEnclosingModule().getLanguage().isEnabled()) {
			return;
		}
		// The returned value is not used; the call is made before the unreachable-block attribute
		// is read. When no list is stored the attribute is null, and nothing is reported.
		fun.getSsa();
		List<BasicBlock> unreach = fun.getObjectAttribute(BasicBlock.unreachableKey);
		if (unreach == null) {
			return;
		}
		// This is always true here, so every candidate statement must pass isSafeToMove and
		// hasNoEarlierDef.
		boolean checkSafe = true;
		for (BasicBlock block : unreach) {
			tryRewriteMethod(analyzer, rule, block, checkSafe);
		}
	}
	private static void tryRewriteMethod(SemanticAnalyzer analyzer, RuleDescriptor rule, BasicBlock block,
			boolean checkSafe) {
		// Only leader blocks start a chain; a non-leader block is reached only when rewriteChain
		// follows a single successor.
		if (!block.isLeader()) {
			return;
		}
		Set<BasicBlock> visited = new HashSet<BasicBlock>();
		// A fresh visited set per block bounds the search. If the block can reach a catch region
		// through blocks whose other predecessors are all visited, it is not reported.
		if (reachesOnlyVia(null, block, visited)) {
			return;
		}
		rewriteChain(analyzer, rule, block, null, checkSafe);
	}

	/**
	 * Reports the first candidate in block. If there is none, it moves to the only successor when
	 * that successor is not a leader. handled is created on first use and holds the blocks already
	 * passed on this chain, so a loop of non-leader blocks ends. Example: for A to B to A with no
	 * candidates, handled becomes {A, B} at B, and B's successor A is found in it.
	 */
	private static void rewriteChain(SemanticAnalyzer analyzer, RuleDescriptor rule, BasicBlock block,
			HashSet<BasicBlock> handled, boolean checkSafe) {
		Statement stmt = findCandidateStatement(block, checkSafe);
		if (stmt != null && !isGnuStatement(stmt)) {
			// A marked block was reported before, so it yields no second issue.
			if (block.isMarked()) {
				return;
			}
			block.setMarked(true);
			analyzer.addIssue(new StructuralTrace(rule, stmt.getLocation(), stmt));
		} else {
			// follow a single successor that is not a leader
			List<BasicBlock> succs = block.getSuccs();
			// No successor or several successors end the chain, because there is no single block
			// where the code continues.
			if (succs.size() != 1) {
				return;
			}
			BasicBlock succ = succs.get(0);
			if (succ.isLeader()) {
				return;
			}
			if (handled == null) {
				handled = new HashSet<BasicBlock>();
			}
			handled.add(block);
			if (handled.contains(succ))
				return;
			rewriteChain(analyzer, rule, succ, handled, checkSafe);
		}
	}

	/**
	 * Returns true when a depth-first walk from block reaches a block in a catch region. A block
	 * with several predecessors stops the walk unless every predecessor other than pred, the block
	 * it was entered from, is already visited. A block seen before in this walk returns false,
	 * which also ends cycles.
	 */
	private static boolean reachesOnlyVia(BasicBlock pred, BasicBlock block, Set<BasicBlock> visited) {
		if (!visited.add(block))
			return false;
		if (block.getPreds().size() > 1) {
			for (BasicBlock pred2 : block.getPreds()) {
				if (pred2 != pred && !pred2.isVisited()) {
					return false;
				}
			}
		}
		if (block.getRegion().isCatch()) {
			return true;
		}
		for (BasicBlock succ : block.getSuccs()) {
			if (reachesOnlyVia(block, succ, visited)) {
				return true;
			}
		}
		return false;
	}

	private static Statement findCandidateStatement(BasicBlock block, boolean checkSafe) {
		// With checkSafe off, the first statement is taken as it is; an empty block gives null.
		for (Statement stmt : block) {
			if (!checkSafe || (isSafeToMove(stmt) && hasNoEarlierDef(stmt))) {
				return stmt;
			}
		}
		return null;
	}

	/**
	 * Rejects the statement kinds listed below; any statement type that is not listed is accepted.
	 */
	private static boolean isSafeToMove(Statement stmt) {
		if (stmt instanceof CallNode) {
			CallNode call = (CallNode) cn.com.solbevel.util.CompareUtils.cast(stmt);
			// ignore tool-generated function calls
			if (call.isToolGenerated()) {
				return false;
			}
			// ignore calls that terminate the method
			if (isDeadLast(call)) {
				return false;
			}
		} else if (stmt instanceof EmptyList) {
			return false;
		} else if (stmt instanceof BinaryExpr) {
			if (((BinaryExpr) cn.com.solbevel.util.CompareUtils.cast(stmt)).isSymmetric()) {
				return false;
			}
			// ignore some null/0-checks
			if (stmt instanceof Link) {
				Link link = (Link) stmt;
				ResolvedType value = link.initialize();
				if (value instanceof LiteralExpression) {
					LiteralExpression literal = (LiteralExpression) cn.com.solbevel.util.CompareUtils.cast(value);
					LiteralKind literalKind = literal.kind();
					if (literalKind == LiteralKind.INT && literal.intValue() == 0) {
						return false;
					}
					if (literalKind == LiteralKind.LONG && literal.longValue() == 0) {
						return false;
					}
				}
			}
		} else if (stmt instanceof Assignment) {
			Expression target = ((Assignment) stmt).getTarget();
			// ignore assignments to named variables
			if (target instanceof Expression) {
				Expression targetExpr = (Expression) cn.com.solbevel.util.CompareUtils.cast(target);
				if (targetExpr.isVariable() && targetExpr.asVariable().isNamedVar()) {
					return false;
				}
			}
		} else if (stmt instanceof SingleChildBlock) {
			SingleChildBlock valueCall = (SingleChildBlock) stmt;
			if (isSimpleRefCall(valueCall.getChild())) {
				return false;
			}
		} else if (stmt instanceof LabelNode || stmt instanceof Binding2) {
			return false;
		}
		return true;
	}

	/**
	 * True only for a call resolved to a module function whose first argument is a REF of a
	 * variable that is neither temporary nor open. An unresolved function or a call with no
	 * arguments gives false.
	 */
	private static boolean isSimpleRefCall(FunctionCall call) {
		FunctionDescriptor fun = call.resolveFunction();
		if (fun != null && fun.isModuleFunction()) {
			if (call.getArgumentCount() < 1) {
				return false;
			}
			Expression firstArg = call.getArgument(0);
			if (!((Object) firstArg instanceof UnaryNode)) {
				return false;
			}
			UnaryNode unary = (UnaryNode) (Object) firstArg;
			if (unary.getSymbol() != Operator.REF) {
				return false;
			}
			ResolvedType argument = unary.getOperand();
			if (!(argument instanceof Expression)) {
				return false;
			}
			Expression operandExpr = (Expression) argument;
			if (!operandExpr.isVariable()) {
				return false;
			}
			VariableDeclaration localVar = operandExpr.asVariable().getVarDecl();
			if (localVar.isTemporary() || localVar.isOpen()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Ensures that only the first reportable statement at a source location counts. It rejects a
	 * statement with no file location, one whose enclosing Block shares its location and would
	 * itself pass isSafeToMove, and one with an earlier sibling at the same location that passes
	 * isSafeToMove. A statement whose parent is not a Block passes.
	 */
	private static boolean hasNoEarlierDef(Statement stmt) {
		SourceLocation loc = stmt.getLocation();
		if (!loc.hasFile()) {
			return false;
		}
		ProgramNode parent = stmt.getParent();
		if (parent == null || !(parent instanceof Block)) {
			return true;
		}
		if (parent.getLocation().isSameLocation(loc) && isSafeToMove((Statement) parent)) {
			return false;
		}
		int i = 0;
		List<Statement> children = ((Block) parent).getChildren();
		// children holds at least stmt itself, so index 0 exists. If stmt is not found, the scan
		// runs to the end and returns true.
		Statement child = children.get(i);
		while (child != null && child != stmt) {
			if (child.getLocation().isSameLocation(loc) && isSafeToMove(child)) {
				return false;
			}
			i++;
			if (i < children.size()) {
				child = children.get(i);
			} else {
				child = null;
			}
		}
		return true;
	}

	/**
	 * True for the final instruction of a block with no successors, such as a call that ends the
	 * method.
	 */
	private static boolean isDeadLast(Statement stmt) {
		BasicBlock block = stmt.getBasicBlock();
		if (!block.getSuccs().isEmpty()) {
			return false;
		}
		if (block.getLastInsn() == stmt) {
			return true;
		}
		return false;
	}

	/**
	 * Walks outward through enclosing bodies looking for a label that starts with __gnu_statement.
	 * The self-check stops the loop when a body is its own enclosing body.
	 */
	private static boolean isGnuStatement(Statement stmt) {
		Block body = stmt.getEnclosingBody();
		while (body != null) {
			if (body.getLabel() != null && body.getLabel().startsWith("__gnu_statement")) {
				return true;
			}
			if (body == body.getEnclosingBody()) {
				break;
			}
			body = body.getEnclosingBody();
		}
		return false;
	}
}
