/*
 * IssueType for tainted loop increments at confidence 0.92; readResolve returns the shared
 * TAINTED_LOOP_INCREMENT constant.
 */
package cn.com.solbevel;

class TaintedLoopIncrementConfidence extends IssueType {
    TaintedLoopIncrementConfidence() {
    }

    @Override
    public float confidence() {
        return 0.92f;
    }

    @Override
    public String description() {
        return "Tainted loop increment";
    }

    private Object readResolve() {
        return IssueType.TAINTED_LOOP_INCREMENT;
    }
}
