/*
 * Top-confidence IssueType (1.0) with an empty description; readResolve makes a deserialized copy
 * resolve to the shared EXACT constant.
 */
package cn.com.solbevel;

class ExactConfidence extends IssueType {
    ExactConfidence() {
    }

    @Override
    public float confidence() {
        return 1.0f;
    }

    @Override
    public String description() {
        return "";
    }

    private Object readResolve() {
        return IssueType.EXACT;
    }
}
