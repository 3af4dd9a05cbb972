/*
 * Runs a fresh ExceptionHandlerVisitor over each function and returns the catch blocks it reports.
 */
package cn.com.solbevel;

import java.util.List;

public class ExceptionHandlerRule extends SecurityRule {
	public ExceptionHandlerRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		ExceptionHandlerVisitor visitor = new ExceptionHandlerVisitor(this);
		function.accept(visitor, (Object) null);
		return visitor.getFound();
	}

	@Override
	public String getId() {
		return "A977CDD8-7549-414F-A2F8-B81A93522D53";
	}
}
