package cn.com.solbevel;

class UnresolvedMapKeyIssue extends IssueType {
	@Override
	public float confidence() {
		return 0.7f;
	}

	@Override
	public String description() {
		return "Unresolved map key";
	}

	/**
	 * Deserialization returns the shared constant, so identity comparisons keep working.
	 */
	private Object readResolve() {
		return IssueType.INEXACT;
	}
}
