/*
 * Runs an OverPostingActionVisitor over one function declaration and returns the candidate nodes
 * it gathered, under a fixed rule identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class ActionMethodChecker extends SecurityRule {

	@Override
	public List<? extends ProgramNode> collectMatches(FunDecl ast) {
		OverPostingActionVisitor pv = new OverPostingActionVisitor(this);
		ast.accept(pv, null);
		return pv.getCandidates();
	}

	@Override
	public String getId() {
		return "8A88CEFD-CF98-4925-8467-A835E198D782";
	}

}
