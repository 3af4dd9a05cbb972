/*
 * IssueType at confidence 0.7 described as GlobalFieldRule; readResolve returns the shared
 * GLOBAL_FIELD constant.
 */
package cn.com.solbevel;

class GlobalFieldConfidence extends IssueType {
    GlobalFieldConfidence() {
    }

    @Override
    public float confidence() {
        return 0.7f;
    }

    @Override
    public String description() {
        return "GlobalFieldRule";
    }

    private Object readResolve() {
        return IssueType.GLOBAL_FIELD;
    }
}
