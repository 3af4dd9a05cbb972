/*
 * Runs a fresh HttpPostedFileVisitor over each function and returns the upload declarations it
 * reports.
 */
package cn.com.solbevel;

import java.util.List;

public class HttpPostedFileRule extends SecurityRule {
	public HttpPostedFileRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		HttpPostedFileVisitor visitor = new HttpPostedFileVisitor(this);
		function.accept(visitor, (Object) null);
		return visitor.getFound();
	}

	@Override
	public String getId() {
		return "C14543FF-280E-4E9B-B423-1461EB20C7F4";
	}
}
