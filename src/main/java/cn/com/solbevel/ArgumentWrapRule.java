package cn.com.solbevel;

/**
 * Rewrite rule for "argument matching" rules: reports the first matched argument of a call that is not a string
 * constant.
 */
public class ArgumentWrapRule {
	/**
	 * @param result    the analyzer the issue is reported to
	 * @param parent    the function symbol we're looking inside of
	 * @param output    the function call we're looking inside of
	 * @param meth      the method we're looking inside of, if any
	 * @param execution the execution rule we're checking for
	 * @return whether an issue was reported
	 */
	public static boolean applyArgumentRule(SemanticAnalyzer result, FunctionDescriptor parent,
			FunctionCall output, FunctionDescriptor meth, SemanticRule execution) {
		Argument argSpec = execution.getExecArgument();
		// Stops at the first matching argument that is not a string constant, so a call yields at
		// most one issue.
		for (int i = 0; i < output.getArgumentCount(); ++i) {
			if (!argSpec.matches(output.resolveFunction(), i)) {
				continue;
			}
			Expression arg = SemanticAnalyzer.childAt(output, i);
			ReceiverRef ref = new ReceiverRef(ReceiverKind.ofParameterProperty(arg), ElementPath.EMPTY);
			// ignore string constants
			if (arg.getTypeSet() instanceof StringConst) {
				continue;
			}
			result.reportIssue(parent, output, ref, meth, execution);
			return true;
		}
		return false;
	}

}
