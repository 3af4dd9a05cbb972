/*
 * A reference to a named segment of a node, built with an empty path array and printed as
 * "reference.segment". Equality needs both an equal segment and an equal reference. hashCode XORs
 * the reference hash with the hash of the segment text plus a "~" suffix.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class FieldReference extends NodePathReference {
    public final SegmentKind segment;

    public FieldReference(NodeRef reference, SegmentKind segment) {
        super(reference, new PathSegment[0]);
        this.segment = segment;
    }

    @Override
    public String toString() {
        return this.reference.toString() + "." + this.segment.toString();
    }

    @Override
    public int hashCode() {
        return this.reference.hashCode() ^ (this.segment.toString() + "~").hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FieldReference && this.segment.equals(((FieldReference) obj).segment)
                && this.reference.equals(((FieldReference) obj).reference);
    }

    @Override
    public int compareWith(@NotNull NodePathReference other) {
        // Every pair compares as equal in this ordering.
        return 0;
    }
}
