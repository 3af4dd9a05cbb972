/*
 * Reports an issue for a call whose parent is a SingleChildBlock, unless the call's resolved type
 * is canonically void, and returns whether it reported; a call with no resolved type is still
 * reported.
 */
package cn.com.solbevel;

public class TypeRuleChecker {

	public static boolean applyTypeRule(final SemanticAnalyzer sa, FunctionDescriptor callee,
										FunctionCall caller, FunctionDescriptor leaf, SemanticRule rule) {

		if (!(caller.getParent() instanceof SingleChildBlock))
			return false;

		if (caller.getResolvedType() != null &&
			caller.getResolvedType().getCanonical().equals(PrimitiveParamType.VOID))
			return false;

		sa.reportIssue(callee, caller, null, leaf, rule);
		return true;
	}


}
