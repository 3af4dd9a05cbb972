/*
 * Matches a variable declaration whose type fits one of four modes, and records that declaration
 * as an assumption for the pattern's variable. matchNode rejects other nodes and flagged
 * declarations, then classifies the type as pointer-like and applies the mode's rule. Only then
 * does it register the assumption in the match state and return a DeclarationMatch, which prints
 * back through formatDeclaration. Equality, hashing and ordering all use the mode and the target
 * variable.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import org.jetbrains.annotations.NotNull;

/** Matches a variable declaration */
public class DeclarationPattern extends BaseExpression {
	public static final int MODE_ARG = 1;
	public static final int MODE_RECEIVER = 2;
	public static final int MODE_RESULT = 3;
	public static final int MODE_ANY = 4;

	private static final boolean ENABLED_FLAG = true;
	private final MachineVariable target;
	private final int mode;

	public DeclarationPattern(int kind, VariableRule variable) {
		this.target = variable.getVariable();
		assert kind >= MODE_ARG && kind <= MODE_ANY;
		this.mode = kind;
	}

	/**
	 * True only for MODE_RECEIVER.
	 */
	public boolean isSecondMode() {
		return mode == MODE_RECEIVER;
	}

	@Override
	public NodeKind getKind() {
		return NodeKind.DECLARATION;
	}

	public MachineVariable getTarget() {
		return target;
	}

	@Override
	public @NotNull PersistentSet<MachineVariable> getCandidates() {
		return new PersistentSet<>(target);
	}

	@Override
	public Printable matchNode(ProgramNode node, MatchState state) {
		if (!(node instanceof Binding2))
			return null;
		VariableDeclaration element = ((Binding2) node).getContainer();
		if (element.isFlagged())
			return null;
		TypeRef type = element.getType();
		// Arrays and nullable types count as pointer-like alongside real pointers, so MODE_ARG
		// accepts them and MODE_RESULT rejects them.
		final boolean ptr = type.isPointer() || type.isArrayType()
				|| type.isNullable();
		switch (mode) {
			case MODE_ARG:
				// Must be a pointer and not a vararg
				if (type.isVariadic() || !ptr)
					return null;
				break;
			case MODE_RECEIVER:
				// Must have a nonzero rank
				if (type.getRank() == 0)
					return null;
				break;
			case MODE_RESULT:
				// Must be neither vararg nor pointer
				if (type.isVariadic() || ptr)
					return null;
				break;
			case MODE_ANY:
				break;
			default:
				assert false;
				return null;
		}
		// The assumption is recorded only once every check has passed; rejected nodes return
		// before the state is touched.
		state.addAssumption(target, element);
		return new DeclarationMatch(this, element);
	}

	@Override
	public String describe() {
		return formatDeclaration(target.getSymbolName());
	}

	String formatDeclaration(String name) {
		return "Declaration of " + name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DeclarationPattern))
			return false;
		final DeclarationPattern other = (DeclarationPattern) o;
		if (mode != other.mode)
			return false;
		if (! CompareUtils.equal(this.target, other.target))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return new HashBuilder(19, 41).appendInt(this.mode)
				.append(this.target).getHash();
	}

	/**
	 * Orders by class name first, so the cast below only runs when both are DeclarationPatterns,
	 * then by target symbol name, then by mode.
	 */
	public int compareWith(TransitionMatcher matcher) {
		int rc = this.getClass().getName().compareTo(
				matcher.getClass().getName());
		if (rc != 0)
			return rc;
		DeclarationPattern other = (DeclarationPattern) matcher;
		rc = this.target.getSymbolName().compareTo(
				other.target.getSymbolName());
		if (rc != 0)
			return rc;
		return CompareUtils.compare(Integer.valueOf(mode), Integer.valueOf(other.mode), 1);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((TransitionMatcher) o);
	}
}
