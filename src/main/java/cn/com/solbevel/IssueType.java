/*
 * Issue kinds ranked by a confidence value, each shared as a constant below and made by a subclass
 * that fixes its confidence and description. Equality and hashing use the confidence alone, so two
 * kinds with the same value are equal, and ordering puts higher confidence first.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public abstract class IssueType implements SerializableMarker, Comparable {
    public static final IssueType EXACT = new ExactConfidence();
    public static final IssueType TAINTED_COMPARISON = new TaintedComparisonConfidence();
    public static final IssueType TAINTED_LOOP_INCREMENT = new TaintedLoopIncrementConfidence();
    public static final IssueType GLOBAL_FIELD = new GlobalFieldConfidence();
    public static final IssueType J2EE_BEAN_INVOCATION = new J2eeBeanInvocationConfidence();
    public static final IssueType FUNCTION_POINTER = new FunctionPointerConfidence();
    public static final IssueType FUNCTION_POINTER_CALL = new FunctionPointerCallIssue();
    public static final IssueType LOW_CONFIDENCE_FUNCTION_POINTER_CALL = new LowConfidenceFunctionPointerCallIssue();
    public static final IssueType INEXACT = new UnresolvedMapKeyIssue();

    public abstract float confidence();

    public abstract String description();

    @Override
    public String toString() {
        return description();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IssueType)) {
            return false;
        }
        IssueType other = (IssueType) obj;
        if (Float.compare(confidence(), other.confidence()) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The -0.0f value compares equal to 0.0F here, so it also hashes to 0, the same as 0.0f.
        return confidence() != 0.0F ? Float.floatToIntBits(confidence()) : 0;
    }

    public int compareConfidence(@NotNull IssueType issueType) {
        // Higher confidence sorts first: TAINTED_COMPARISON (0.96) against TAINTED_LOOP_INCREMENT
        // (0.92) gives -1.
        if (confidence() > issueType.confidence()) {
            return -1;
        }
        return confidence() < issueType.confidence() ? 1 : 0;
    }

    @Override
    public int compareTo(Object obj) {
        // A non-IssueType argument throws ClassCastException.
        return compareConfidence((IssueType) obj);
    }
}
