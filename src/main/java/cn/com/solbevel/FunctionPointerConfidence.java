/*
 * IssueType for function pointer calls at confidence 0.95; readResolve returns the shared
 * FUNCTION_POINTER constant.
 */
package cn.com.solbevel;

class FunctionPointerConfidence extends IssueType {
    FunctionPointerConfidence() {
    }

    @Override
    public float confidence() {
        return 0.95f;
    }

    @Override
    public String description() {
        return "Function pointer call";
    }

    private Object readResolve() {
        return IssueType.FUNCTION_POINTER;
    }
}
