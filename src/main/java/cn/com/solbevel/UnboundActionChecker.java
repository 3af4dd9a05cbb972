/*
 * Runs an UnboundActionVisitor over one function declaration and returns the actions it flagged,
 * under a fixed rule identifier.
 */
package cn.com.solbevel;

import java.util.List;

public class UnboundActionChecker extends SecurityRule {

	@Override
	public List<? extends ProgramNode> collectMatches(FunDecl ast) {
		UnboundActionVisitor pv = new UnboundActionVisitor(this);
		ast.accept(pv, null);
		return pv.getFindings();

	}

	@Override
	public String getId() {
		return "86877AFA-F2C2-4A39-A500-D2242FF24D4A";
	}

}
