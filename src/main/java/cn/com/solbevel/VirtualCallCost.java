/*
 * Wraps a candidate count as an IssueType; instances come only from create.
 */
package cn.com.solbevel;

/**
 * The confidence of one of several candidate targets of a call: with n candidates, each has 1/n.
 */
public final class VirtualCallCost extends IssueType {
    private final int candidates;

    private VirtualCallCost(int candidates) {
        // Counts of zero or below are raised to 1, so confidence never divides by zero and is at
        // most 1.0; with 4 candidates it is 0.25.
        this.candidates = Math.max(1, candidates);
    }

    public static IssueType create(int candidates) {
        return new VirtualCallCost(candidates);
    }

    @Override
    public float confidence() {
        return 1.0F / this.candidates;
    }

    @Override
    public String description() {
        // The text shows the raised count, so create(0) reads "one of 1 candidate targets".
        return "one of " + this.candidates + " candidate targets";
    }
}
