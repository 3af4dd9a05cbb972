/*
 * Runs a fresh CookieExpiresVisitor over each function and returns the cookie expiry assignments
 * it reports for that function.
 */
package cn.com.solbevel;

import java.util.List;

public class CookieExpiresRule extends SecurityRule {
	public CookieExpiresRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		CookieExpiresVisitor visitor = new CookieExpiresVisitor(this);
		function.accept(visitor, (Object) null);
		return visitor.getFound();
	}

	@Override
	public String getId() {
		return "6CEB73E8-293A-4711-A248-80B6B4B63156";
	}
}
