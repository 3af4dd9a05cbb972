/*
 * Immutable summary of one way to reach an endpoint: step count, summed flagged count, product of
 * step weights, and positive and negative tags at start and end. Each tag set is copied into an
 * ImmutableTagSet.
 */
package cn.com.solbevel;

import java.io.Serializable;

class TaintRecord implements Serializable {
    public final int depth;
    public final int offset;
    public final float weight;

    public final TagSet posStart;
    public final TagSet posEnd;
    public final TagSet negStart;
    public final TagSet negEnd;

    TaintRecord(int depth, int offset, float weight, TagSet posStart, TagSet posEnd,
                TagSet negStart, TagSet negEnd) {
        this.depth = depth;
        this.offset = offset;
        this.weight = weight;

        this.posStart = ImmutableTagSet.of(posStart);
        this.posEnd = ImmutableTagSet.of(posEnd);
        this.negStart = ImmutableTagSet.of(negStart);
        this.negEnd = ImmutableTagSet.of(negEnd);

        // The assertion checks the arguments, not the stored copies, and requires negStart and
        // negEnd to share no tag.
        assert isBalanced(negStart, negEnd) :
                "+: " + negStart + ", -: " + negEnd;
    }

    private boolean isBalanced(TagSet tagSet, TagSet tagSet1) {
        TagSet intersect = new TagSet(tagSet);
        intersect.retainAll(tagSet1);
        return intersect.isEmpty();
    }

    @Override
    public String toString() {
        return new StringBuilder().append(depth).append("/").append(offset).append("/")
                .append(weight).append("/").append(posStart).append("/").append(posEnd)
                .append("/").append(negStart).append("/").append(negEnd).toString();
    }
}
