/*
 * Matches a conditional branch whose condition compares something the environment rule matches
 * against the inner pattern, and checks that the edge taken fits the condition's polarity.
 * matchCondition strips NOT and comparisons with boolean literals, counting negations as it goes.
 * It then either treats the result as a bare boolean test against a BoolPattern, or matches both
 * sides of a comparison, trying each order. The parity of the count sets the IfMatch branch kind,
 * which match checks against the edge's own kind before deriving a new flow state.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Matches a condition as part of a bigger if statement */
public class IfBlockPattern extends TransitionMatcher {
	private final VariableRule environment;
	private final BaseExpression pattern;
	final CompareKind compType;
	/**
	 * THEN for a positive pattern and ELSE otherwise; ELSE starts the negation count at one.
	 */
	final BranchKind branch;

	public IfBlockPattern(VariableRule environment, BaseExpression pattern,
						  CompareKind compType, boolean positive) {
		this.environment = environment;
		this.pattern = pattern;
		this.branch = positive ? BranchKind.THEN : BranchKind.ELSE;
		this.compType = compType;
	}

	@Override
	public NodeKind getKind() {
		return NodeKind.UNKNOWN;
	}

	@Override
	@Nullable
	public FlowState match(Branch node, MatchState state) {
		if (!(node instanceof ConditionalBranch))
			return null;
		ConditionalBranch edge = (ConditionalBranch) node;
		IfMatch ifMatch = matchCondition(edge.getCondition(), state);
		if (ifMatch == null || ifMatch.branch != edge.getBranchKind())
			return null;
		return state.derive(this, edge.getCondition(), node,
				ifMatch.describe());
	}

	@Override
	public @NotNull PersistentSet<MachineVariable> getCandidates() {
		// Only variables that both the environment and the inner pattern can bind are candidates.
		return environment.getCandidates().intersect(
				pattern.getCandidates());
	}

	@Override
	public String describe() {
		return "#ifblock(" + environment.describe() + " "
				+ compType.symbol + " " + pattern.describe() + ", "
				+ branch + ")";
	}

	private IfMatch matchCondition(ResolvedType condition, MatchState state) {
		assert state != null;
		ResolvedType ex = condition;
		// Counts inversions seen while unwrapping; an even total maps to THEN and an odd one to
		// ELSE.
		int negations = 0;
		if (branch == BranchKind.ELSE)
			negations++;
		while (ex instanceof UnaryNode) {
			UnaryNode unary = (UnaryNode) ex;
			switch (unary.getSymbol()) {
				case EQUAL:
				case NOT_EQUAL:
					Boolean literal;
					// Whichever side is a literal boolean is dropped and unwrapping continues on
					// the other side; with no literal, the break leaves ex as this comparison.
					if ((literal = literalBoolean(unary.getAlternate())) != null)
						ex = unary.getOperand();
					else if ((literal = literalBoolean(unary.getOperand())) != null)
						ex = unary.getAlternate();
					else
						break;
					// Polarity is kept for x == true and x != false, and flipped for x != true and
					// x == false.
					if (unary.getSymbol() == Operator.NOT_EQUAL && literal
							|| unary.getSymbol() == Operator.EQUAL && !literal) {
						negations++;
					}
					continue;
				case NOT:
					negations++;
					ex = ((UnaryNode) ex).getOperand();
					continue;
				default:
			}
			break;
		}
		// A symmetric comparison over a plain expression is read as a bare boolean test: the
		// environment must match it and the pattern must be a BoolPattern, with false adding a
		// negation. Example: a positive pattern with value false, on the condition !x, gives 0+1+1
		// = 2 negations, hence THEN.
		if (compType.isSymmetric() && ex instanceof Expression) {
			Boolean value = pattern instanceof BoolPattern
					? ((BoolPattern) pattern).getBooleanValue() : null;
			if (value == null)
				return null;
			// False is inverted
			if (value == Boolean.FALSE)
				negations++;
			Expression expr = (Expression) ex;
			Printable varMatch = environment.matchNode(expr, state);
			if (varMatch == null)
				return null;
			return new IfMatch(this, varMatch, new Constant(
					"true"), negations % 2 == 0 ? BranchKind.THEN
					: BranchKind.ELSE, condition);
		}
		if (!(ex instanceof UnaryNode))
			return null;
		final UnaryNode comparison = (UnaryNode) ex;
		Operator op = comparison.getSymbol();
		Printable varMatch, valueMatch;
		// Set when the inner pattern matched the operand instead of the alternate, which makes the
		// negated compare kind the one to check.
		boolean swapped = false;
		if ((varMatch = pattern.matchNode(comparison.getAlternate(), state)) != null)
			valueMatch = environment.matchNode(comparison.getOperand(), state);
		else if ((varMatch = pattern.matchNode(comparison.getOperand(), state)) != null) {
			swapped = true;
			valueMatch = environment.matchNode(comparison.getAlternate(), state);
		} else
			return null;
		if (valueMatch == null)
			return null;
		if (!isComparison(op, swapped))
			return null;
		// Matching the compare kind's secondary operator counts as one more inversion.
		boolean neg = isInverted(op, swapped);
		if (neg)
			negations++;
		return new IfMatch(this, valueMatch, varMatch, negations % 2 == 0
				? BranchKind.THEN : BranchKind.ELSE, condition);
	}

	private static Boolean literalBoolean(ResolvedType node) {
		// Prefers the constant from the node's type set; a boolean literal without one trips the
		// assertion, and with assertions off it falls back to the literal's own value.
		ConstValue cv = node.getTypeSet();
		if (cv instanceof BooleanConstant)
			return ((BooleanConstant) cv).getValue();
		if (node instanceof LiteralExpression
				&& ((LiteralExpression) node).kind() == LiteralKind.BOOLEAN) {
			assert false : "Literal boolean did not have BooleanConstant cv; had "
					+ cv.getClass() + ": " + cv;
			return ((LiteralExpression) node).booleanValue();
		}
		return null;
	}

	private boolean isComparison(Operator op, boolean swapped) {
		CompareKind ct = swapped ? compType.negated() : compType;
		return op == ct.primaryOp || op == ct.secondaryOp;
	}

	private boolean isInverted(Operator op, boolean swapped) {
		CompareKind ct = swapped ? compType.negated() : compType;
		assert op == ct.primaryOp || op == ct.secondaryOp : "Unexpected operator "
				+ op + " for compType " + compType;
		if (op == ct.secondaryOp)
			return true;
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof IfBlockPattern))
			return false;
		final IfBlockPattern other = (IfBlockPattern) o;
		if (!CompareUtils.equal((Object) this.environment, (Object) other.environment))
			return false;
		if (!CompareUtils.equal((Object) this.pattern, (Object) other.pattern))
			return false;
		if (!CompareUtils.equal((Object) this.compType, (Object) other.compType))
			return false;
		if (!CompareUtils.equal((Object) this.branch, (Object) other.branch))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return new HashBuilder(17, 23)
				.append(this.environment).append(this.pattern)
				.append(this.compType).append(this.branch).getHash();
	}

	public int compareWith(TransitionMatcher matcher) {
		int rc = this.getClass().getName().compareTo(
				matcher.getClass().getName());
		if (rc != 0)
			return rc;
		IfBlockPattern other = (IfBlockPattern) matcher;
		rc = this.pattern.compareTo(other.pattern);
		if (rc != 0)
			return rc;
		return this.environment.compareWith((TransitionMatcher) other.environment);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((TransitionMatcher) o);
	}

}
