/*
 * Detects when a value under the pattern variable's assumption is stored somewhere reachable
 * outside the local scope. Three forms count: an assignment to an escaping target, a set_ setter
 * call on an escaping receiver, or a terminal statement whose linked node is assumed. Escape
 * scopes are handled in match and track the assignment target; other nodes go through matchNode
 * and track the assigned value. The recursive escapes helper follows variables through their SSA
 * values, field receivers, left operands and pointers. It keeps a visited set so that cycles stop.
 */
package cn.com.solbevel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Matches a local escaping */
public class EscapePattern extends BaseExpression {
	/**
	 * Result for values that don't resolve to an instance-member expression: an unknown path
	 * counts as escaping.
	 */
	private static final boolean DEFAULT_ESCAPES = true;
	private final MachineVariable target;

	public EscapePattern(VariableRule variable) {
		this.target = variable.getVariable();
	}

	@Override
	public NodeKind getKind() {
		return NodeKind.UNKNOWN;
	}

	@Override
	@Nullable
	public FlowState match(Branch node, MatchState state) {
		if (!(node instanceof EscapeScope))
			return super.match(node, state);
		EscapeScope scope = (EscapeScope) node;
		// Inside an escape scope it is the assignment target that must carry the assumption, hence
		// moveorder is true.
		Printable match = matchAssignExpr(scope.getStatement(), state, true);
		if (match != null)
			return state.derive(this, scope.getStatement(), node,
					match.render());
		return null;
	}

	@Override
	public @NotNull PersistentSet<MachineVariable> getCandidates() {
		return new PersistentSet<MachineVariable>(target);
	}

	@Override
	protected Printable matchNode(ProgramNode node, MatchState state) {
		if (node instanceof Assignment)
			return matchAssignExpr((Assignment) node, state, false);
		if (node.getSymbolScope().isGlobal()
				&& node instanceof FunctionCall)
			return matchCall((FunctionCall) node, state);
		if (node instanceof TerminalStatement)
			return matchAssignStatement((TerminalStatement) node, state);
		return null;
	}

	private Printable matchAssignStatement(TerminalStatement statement, MatchState state) {
		ResolvedType linked = statement.getLinkedNode();
		if (!statement.isTerminal() || linked == null)
			return null;
		// Matches only when the linked node is already under the target's assumption; no escape
		// test is made here.
		return state.hasAssumption(target, linked) ? new ExprPart(linked) : null;
	}

	private Printable matchAssignExpr(Assignment assignment, MatchState state,
									  boolean moveorder) {
		// moveorder picks which side must hold the assumption; the escape test is always run on
		// the target either way.
		ResolvedType tracked = moveorder ? assignment.getTarget() : assignment.getValue();
		HashSet<SsaVariable> visited = new HashSet<>();
		if (escapes(assignment.getTarget(), false, visited)) {
			if (state.hasAssumption(target, tracked)) {
				ExprPart part = new ExprPart(tracked);
				return new TaggedPart(part, "#escape");
			}
		}
		return null;
	}

	private Printable matchCall(FunctionCall call, MatchState state) {
		final int argcount = call.getArgumentCount();
		FunctionDescriptor function = call.resolveFunction();
		String name = function != null ? function.getSimpleName() : null;
		// Look for a setter
		if (name != null && name.startsWith("set_")) {
			final boolean isstatic = function.isStaticOrTopLevel();
			// For an instance setter, argument 0 is the receiver and the value sits at index 1; a
			// static or top-level setter takes the value at index 0.
			Expression inner = call.getArgument(isstatic ? 0
					: 1);
			Expression head = isstatic ? null : call.getArgument(0);
			HashSet<SsaVariable> visited = new HashSet<>();
			// The argument count must be exactly one value plus the receiver if there is one; for
			// example, an instance set_x call with receiver and value has two arguments.
			if ((isstatic && argcount == 1 || !isstatic
					&& argcount == 2)
					&& escapes(head, true, visited)
					&& state.hasAssumption(target, inner)) {
				ExprPart part = new ExprPart(inner);
				return new TaggedPart(part, "#escape");
			}
		}
		return null;
	}

	private static boolean escapes(ResolvedType value,
								   boolean follow, Set<SsaVariable> visited) {
		Expression expr = ExpressionNames.asInstanceMember(value);
		if (expr == null)
			return DEFAULT_ESCAPES;
		if (expr.isVariable()) {
			VariableDeclaration local = expr.asVariable().getVarDecl();
			if (local.isFlagged())
				return true;
			// Stop if we aren't meant to keep following assigned values
			if (!follow)
				return false;
			// Parameter of a higher function escapes
			if (local.getParent() instanceof FunDecl)
				return true;
			// Investigate the SSA values of the local
			SsaVariable subject = expr.toSubject();
			if (subject == null)
				return false;
			// Avoid endless recursion on cycles
			if (!visited.add(subject))
				return false;
			List<ResolvedType> values = SsaFlowUtil.collectValues(subject);
			// Values that can't be resolved don't escape
			if (values == null)
				return false;
			// Only allEscapes decides the result, so every SSA value must escape and one
			// non-escaping value keeps the local from escaping; an empty list yields true.
			boolean allEscapes = true, anyEscapes = false;
			for (ResolvedType val : values) {
				boolean b = escapes(val, follow, visited);
				allEscapes &= b;
				anyEscapes |= b;
			}
			return allEscapes;
		}
		// Field, index and pointer paths escape exactly when their base does, and from there
		// assigned values are always followed.
		if (expr.isFieldAccess())
			return escapes(expr.asFieldAccess().getReceiver(), true, visited);
		if (expr.isBinary())
			return escapes(((BinaryNode) expr).getLeft(),
					true, visited);
		if (expr.isPointer()
				&& escapes(((PointerType) expr).getPointedType(),
				true, visited))
			return true;
		// Can't determine the access path
		return false;
	}

	@Override
	public String describe() {
		return "#escape(" + target.getSymbolName() + ")";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof EscapePattern))
			return false;
		final EscapePattern other = (EscapePattern) o;
		if (! CompareUtils.equal(this.target, other.target))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return new HashBuilder(19, 23).append(this.target)
				.getHash();
	}

	public int compareWith(TransitionMatcher matcher) {
		int rc = this.getClass().getName().compareTo(
				matcher.getClass().getName());
		if (rc != 0)
			return rc;
		EscapePattern other = (EscapePattern) matcher;
		return this.target.getSymbolName().compareTo(
				other.target.getSymbolName());
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((TransitionMatcher) o);
	}
}
