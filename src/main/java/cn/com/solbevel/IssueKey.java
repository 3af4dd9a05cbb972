/*
 * Wraps a SemanticTrace as a hash key so that traces with the same declaration id and an equal
 * element node count as one. hashCode XORs the same two parts that equals compares.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

class IssueKey {
	private final SemanticTrace issue;

	IssueKey(@NotNull SemanticTrace issue) {
		this.issue = issue;
	}

	@Override
	public int hashCode() {
		return issue.getDeclaration().getId().hashCode() ^
				issue.getElement().contentHash();
	}

	@Override
	public boolean equals(Object another) {
		if (this == another)
			return true;
		if (!(another instanceof IssueKey))
			return false;
		IssueKey that = (IssueKey)another;

		if (!issue.getDeclaration().getId().equals(that.issue.getDeclaration().getId()) ||
				!issue.getElement().equalsNode(that.issue.getElement()))
			return false;
		return true;
	}
}
