/*
 * Lower-confidence (0.7) function pointer call issue; deserialization replaces instances with
 * IssueType.LOW_CONFIDENCE_FUNCTION_POINTER_CALL.
 */
package cn.com.solbevel;

class LowConfidenceFunctionPointerCallIssue extends IssueType {
	@Override
	public float confidence() {
		return 0.7f;
	}

	@Override
	public String description() {
		return "Function pointer call";
	}

	private Object readResolve() {
		return IssueType.LOW_CONFIDENCE_FUNCTION_POINTER_CALL;
	}
}
