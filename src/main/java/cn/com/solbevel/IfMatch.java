/*
 * Holds one matched if condition: the two rendered sides and the branch kind the condition
 * implies; describe prints them with the owner's compare symbol and branch.
 */
package cn.com.solbevel;

class IfMatch {
	public final BranchKind branch;
	public final Printable varMatch, valueMatch;
	final IfBlockPattern owner;

	IfMatch(IfBlockPattern owner, Printable varMatch,
			Printable valueMatch, BranchKind branch, ResolvedType condition) {
		this.owner = owner;
		this.branch = branch;
		this.varMatch = varMatch;
		this.valueMatch = valueMatch;
		assert varMatch != null : "Null var match running " + owner + " on "
				+ condition.getVerboseDump();
		assert valueMatch != null;
	}

	public String describe() {
		return "if(" + varMatch.render() + " " + owner.compType.symbol + " "
				+ valueMatch.render() + ", " + owner.branch + ")";
	}
}
