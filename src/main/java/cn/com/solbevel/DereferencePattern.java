/*
 * Matches an expression that reaches through the inner pattern by a dereference, a field access,
 * an array index or an array length, and wraps the inner match in a printable for that access.
 * matchNode first tries the field, array and length forms. If none applies, it walks down left
 * operands to a pointer and matches what that pointer points to. Candidate variables come straight
 * from the inner pattern.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

public class DereferencePattern extends BaseExpression {
	private final BaseExpression inner;

	public DereferencePattern(BaseExpression inner) {
		this.inner = inner;
	}

	@Override
	public NodeKind getKind() {
		return NodeKind.DEREFERENCE;
	}

	@Override
	public @NotNull PersistentSet<MachineVariable> getCandidates() {
		return inner.getCandidates();
	}

	@Override
	public Printable matchNode(ProgramNode node, MatchState state) {
		if (!(node instanceof ResolvedType))
			return null;
		Printable match;
		if ((match = matchFieldOrArray(node, state)) != null)
			return match;
		// Descends through left operands only, so a chain such as ((x op y) op z) stops at x,
		// which is then tested as a pointer.
		for (; node instanceof BinaryNode; node = ((BinaryNode) node).getLeft())
			;
		if (node instanceof PointerType) {
			match = inner
					.matchNode(((PointerType) node).getPointedType(), state);
			return match != null ? new TaggedPart(match, "*") : null;
		}
		return null;
	}

	private Printable matchFieldOrArray(ProgramNode node, MatchState state) {
		// Nodes with an empty symbol scope are never treated as field, array or length accesses.
		if (node.getSymbolScope().isEmpty())
			return null;
		if (node instanceof UnaryNode
				&& ((UnaryNode) node).getSymbol() == Operator.ARRAYLEN) {
			Printable match = inner.matchNode(
					((UnaryNode) node).getOperand(), state);
			return match != null ? new AccessBinding(match, AccessKind.ARRAY_LEN)
					: null;
		}
		if (!(node instanceof Expression))
			return null;
		Expression expr = (Expression) node;
		AccessKind kind = null;
		if (expr.isFieldAccess()) {
			expr = expr.asFieldAccess().getReceiver();
			kind = AccessKind.FIELD;
		} else if (expr.isBinary()) {
			expr = expr.asBinary().getLeft();
			kind = AccessKind.ARRAY;
			// For an array index whose base is a pointer, the pointed-to value is matched rather
			// than the pointer itself.
			if (expr instanceof PointerType)
				expr = ((PointerType) expr)
						.getPointedType();
		} else {
			expr = null;
		}
		Printable match;
		if (expr != null && (match = inner.matchNode(expr, state)) != null)
			return new AccessBinding(match, kind);
		return null;
	}

	@Override
	public String describe() {
		return "*(" + inner.describe() + ")";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DereferencePattern))
			return false;
		final DereferencePattern other = (DereferencePattern) o;
		if (!CompareUtils.equal((Object) this.inner, (Object) other.inner))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return new HashBuilder(19, 29).append(this.inner).getHash();
	}

	public int compareWith(TransitionMatcher matcher) {
		int rc = this.getClass().getName().compareTo(
				matcher.getClass().getName());
		if (rc != 0)
			return rc;
		DereferencePattern other = (DereferencePattern) matcher;
		return inner.compareTo(other.inner);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((TransitionMatcher) o);
	}
}
