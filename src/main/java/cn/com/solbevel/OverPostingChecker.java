package cn.com.solbevel;

import java.util.List;

/**
 * Detects UpdateModel / TryUpdateModel calls in MVC controllers whose model
 * binding may allow over-posting.
 */
public class OverPostingChecker extends SecurityRule {

	@Override
	public List<? extends ProgramNode> collectMatches(FunDecl ast) {
		// A new visitor for each call, so findings stay local to the given function.
		OverPostingVisitor pv = new OverPostingVisitor(this);
		ast.accept(pv, null);
		return pv.getFindings();

	}

	@Override
	public String getId() {
		return "E21AC0F0-1211-46E7-9D29-5A33160E4132";
	}

}
