/*
 * Runs an HmacConstantKeyVisitor over one function declaration and returns the calls it flagged,
 * under a fixed rule identifier.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Hard coded HMAC key.
 */
public class HmacConstantKeyChecker extends SecurityRule {

	@Override
	public List<? extends ProgramNode> collectMatches(FunDecl ast) {
		HmacConstantKeyVisitor pfv = new HmacConstantKeyVisitor(this);
		ast.accept(pfv, null);
		return pfv.getFindings();
	}

	@Override
	public String getId() {
		return "09870100-84E1-499F-AD03-3940E1948176";
	}

}
