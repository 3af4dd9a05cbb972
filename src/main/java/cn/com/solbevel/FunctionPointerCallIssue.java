/*
 * Function pointer call issue at confidence 0.8; deserialized copies resolve to
 * IssueType.FUNCTION_POINTER.
 */
package cn.com.solbevel;

class FunctionPointerCallIssue extends IssueType {
	@Override
	public float confidence() {
		return 0.8f;
	}

	@Override
	public String description() {
		return "Function pointer call";
	}

	private Object readResolve() {
		return IssueType.FUNCTION_POINTER;
	}
}
