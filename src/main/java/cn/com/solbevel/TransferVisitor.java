/*
 * A mutable holder with public fields, filled in as transfers are visited.
 */
package cn.com.solbevel;

/**
 * What a transfer adds to the finding it takes part in: each transfer's accept appends its tags
 * and scales the score.
 */
public class TransferVisitor {
    public SignedSet tags;
    public double score;
}
