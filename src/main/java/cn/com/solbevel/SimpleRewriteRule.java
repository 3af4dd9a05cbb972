package cn.com.solbevel;

import java.util.Set;

/**
 * Rewrite rule that reports a sink call whose selected argument has no reachable types and no destination argument.
 */
public class SimpleRewriteRule {
	/**
	 * @param result the analyzer the issue is reported to
	 * @param parent the function symbol we're looking inside of
	 * @param output the call to match
	 * @param meth   the method we want to match, if any
	 * @param sink   the sink rule we want to detect
	 * @return whether the call was reported as an issue or not
	 */
	public static boolean applyPlainRule(SemanticAnalyzer result, FunctionDescriptor parent, FunctionCall output,
			FunctionDescriptor meth, SemanticRule sink) {
		// Only a null type set is reported; a sink with a destination argument, or an argument
		// with any type set, even an empty one, is not.
		Argument argSpec = sink.getFormatArgument();
		int index = argSpec.indexIn(output);
		ResolvedType arg = SemanticAnalyzer.childAt(output, index);
		if (arg == null) {
			return false;
		}
		Set<?> types = arg.getAllReachableTypes();
		if (sink.getDestinationArgument() != null) {
			return false;
		}
		if (types != null) {
			return false;
		}
		result.reportIssue(parent, output, argSpec.toReceiverRef(output.getSymbolScope()), meth, sink);
		return true;
	}
}
