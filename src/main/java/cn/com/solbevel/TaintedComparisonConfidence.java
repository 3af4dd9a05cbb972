/*
 * IssueType for tainted comparisons at confidence 0.96; readResolve returns the shared
 * TAINTED_COMPARISON constant.
 */
package cn.com.solbevel;

class TaintedComparisonConfidence extends IssueType {
    TaintedComparisonConfidence() {
    }

    @Override
    public float confidence() {
        return 0.96f;
    }

    @Override
    public String description() {
        return "Tainted comparison";
    }

    private Object readResolve() {
        return IssueType.TAINTED_COMPARISON;
    }
}
