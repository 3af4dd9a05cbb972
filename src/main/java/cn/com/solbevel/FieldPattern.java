/*
 * Matches a field access whose receiver type name and referenced field name equal the configured
 * strings. On a match it returns a FieldBinding that prints them as [class]field. It binds no
 * pattern variables, so its candidate set is empty.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class FieldPattern extends BaseExpression {
	private final String className;
	private final String fieldName;

	public FieldPattern(String cls, String field) {
		this.className = cls;
		this.fieldName = field;
	}

	@Override
	protected Printable matchNode(ProgramNode node, MatchState state) {
		if (!(node instanceof FieldAccessExpr))
			return null;
		final FieldAccessExpr access = (FieldAccessExpr) node;
		// Both names must match exactly; the type name is read from the access's name node.
		if (!access.getNameNode().getTypeName().equals(className))
			return null;
		if (!access.getReferencedName().equals(fieldName))
			return null;
		return new FieldBinding(className, fieldName);
	}

	@Override
	public NodeKind getKind() {
		return NodeKind.FIELD;
	}

	@Override
	public @NotNull PersistentSet<MachineVariable> getCandidates() {
		return PersistentSet.empty();
	}

	@Override
	public String describe() {
		return "[" + className + "]" + fieldName;
	}

	/**
	 * Sorts by pattern class name first, then by className, then by fieldName, so the cast only
	 * runs between FieldPatterns.
	 */
	public int compareWith(@NotNull TransitionMatcher matcher) {
		int rc = this.getClass().getName().compareTo(
				matcher.getClass().getName());
		if (rc != 0)
			return rc;
		FieldPattern other = (FieldPattern) matcher;
		rc = className.compareTo(other.className);
		if (rc != 0)
			return rc;
		return fieldName.compareTo(other.fieldName);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((TransitionMatcher) o);
	}
}
