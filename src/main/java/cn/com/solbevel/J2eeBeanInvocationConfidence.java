/*
 * IssueType for J2EE bean method invocations at confidence 0.9; readResolve returns the shared
 * J2EE_BEAN_INVOCATION constant.
 */
package cn.com.solbevel;

class J2eeBeanInvocationConfidence extends IssueType {
    J2eeBeanInvocationConfidence() {
    }

    @Override
    public float confidence() {
        return 0.9f;
    }

    @Override
    public String description() {
        return "J2EE bean method invocation";
    }

    private Object readResolve() {
        return IssueType.J2EE_BEAN_INVOCATION;
    }
}
