/*
 * For each function, returns the results of a fresh DistinctArgsCallFinder built with this rule.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class DeriveBytesRule extends SecurityRule {
	/**
	 * Matches the full names Rfc2898DeriveBytes and PasswordDeriveBytes under
	 * System.Security.Cryptography. It is public and static, so other classes can read it.
	 */
	public static final Pattern deriveBytesPattern = Pattern
			.compile("System\\.Security\\.Cryptography\\.(Rfc2898|Password)DeriveBytes");

	public DeriveBytesRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		DistinctArgsCallFinder finder = new DistinctArgsCallFinder(this);
		function.accept(finder, (Object) null);
		return finder.getResults();
	}

	@Override
	public String getId() {
		return "FF04C544-648F-44BD-A085-BB6075DAAE6B";
	}
}
