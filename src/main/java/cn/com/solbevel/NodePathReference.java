/*
 * Pairs a node reference with a path of type-argument segments, cut in the constructor to what the
 * node's operand type allows. withArgs extends a path, and getBaseType walks the segments from a
 * type chosen by the block kind. getSizeInfo takes width and sign from a trailing pseudo-segment
 * or from that base type. Equality and hashing use the reference and the display name, while
 * ordering uses the display name alone.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;

/**
 * Node reference plus a path of type arguments. Hashing, equality and ordering all go through the
 * display name.
 */
public class NodePathReference implements Comparable {
    public final NodeRef reference;
    /**
     * Empty whenever the reference or its node is null.
     */
    public final PathSegment[] typeArgs;

    public NodePathReference(NodeRef reference, PathSegment[] args) {
        this.reference = reference;

        // With no node there is nothing to cut against, so args are dropped.
        if (reference == null || reference.node == null) {
            typeArgs = new PathSegment[0];
        } else {
            // args are cut to fit the node's operand type.
            typeArgs = PathSegment.cutPath(reference.node.asOperand(), args);
        }
    }

    public static NodePathReference withArgs(NodePathReference base, PathSegment[] segments) {
        // The base's arguments come first, then the new segments. The constructor cuts the
        // combined path again.
        segments = PathSegment.concat(base.typeArgs, segments);

        // Because the constructor cuts again, the stored path is whatever cutPath keeps of the
        // joined segments, which may not be all of them.
        return new NodePathReference(base.reference, segments);
    }

    public String getDisplayName() {
        // Built from the reference's node key, whereas getKeyName uses the node id and the full
        // path form. Only the display name takes part in equality and ordering.
        return PathSegment.appendPath(this.reference.getNodeKey(), this.typeArgs);
    }

    public String getKeyName() {
        return PathSegment.appendFullPath(this.reference.getNodeId(), this.typeArgs);
    }

    @Override
    public String toString() {
        return this.getDisplayName();
    }

    @Override
    public int hashCode() {
        // Uses the same two inputs as equals: the reference and the display name.
        return this.reference.hashCode() ^ this.getDisplayName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance never equals a plain
        // NodePathReference.
        return obj != null && obj.getClass() == this.getClass() && this.matchesRef((NodePathReference) obj);
    }

    public boolean matchesRef(NodePathReference other) {
        return this.matches(other.reference, other.typeArgs);
    }

    /**
     * Two sides match when their references are equal and their segments cut to the same display
     * name, even if the raw arrays differ.
     */
    public boolean matches(NodeRef otherReference, PathSegment[] segments) {
        // The other side is rebuilt through the constructor so that its segments are cut the same
        // way as this one's.
        return this.reference.equals(otherReference) && this.getDisplayName().equals(new NodePathReference(otherReference, segments).getDisplayName());
    }

    public int compareWith(@NotNull NodePathReference other) {
        // Ordering uses only the display name, so references that are not equal can still compare
        // as 0.
        return getDisplayName().compareTo(other.getDisplayName());
    }

    /**
     * Follows typeArgs from the type that belongs to the block's kind. Returns null for block
     * kinds not handled here.
     */
    public TypeRef getBaseType() {
        // The ValueWrapper case gives a type only when its inner value is a FieldDescriptor.
        // Otherwise it drops straight to the final null without trying the other block kinds.
        if (reference.block instanceof ValueWrapper) {
            ValueWrapper wrapper = (ValueWrapper) CompareUtils.nonNull(reference.block);

            if (wrapper.inner instanceof FieldDescriptor) {
                return PathSegment.resolveSteps(((FieldDescriptor) CompareUtils.nonNull(wrapper.inner)).asOperand(), this.typeArgs);
            }
        } else {
            if (reference.block instanceof AssignBase) {
                // Assignment blocks start from the canonical form of the node's operand type.
                return PathSegment.resolveSteps(this.reference.node.asOperand().getCanonical(), this.typeArgs);
            }

            if (reference.block instanceof LocalSlot) {
                // Local slots start from the declared type of the slot's location.
                return PathSegment.resolveSteps(((LocalSlot) CompareUtils.nonNull(this.reference.block)).loc.getType(), this.typeArgs);
            }

            // A join block counts only when the node is a field.
            if (this.reference.block instanceof JoinExpr && this.reference.node instanceof FieldDescriptor) {
                return PathSegment.resolveSteps(((FieldDescriptor) CompareUtils.nonNull(this.reference.node)).asOperand().getCanonical(), this.typeArgs);
            }
        }

        // A null here reaches getSizeInfo, which passes it to ConstantWidthValue as is.
        return null;
    }

    public Triple<Integer, Boolean, Boolean> getSizeInfo() {
        // A trailing pseudo-segment fixes the size info regardless of the base type. These checks
        // run in this order.
        if (PathSegment.endsWith(typeArgs, PathSegment.OFFSET)) {
            return Triple.of(SegmentKind.OFFSET.width, SegmentKind.OFFSET.signed, SegmentKind.OFFSET.offsetFlag);
        }

        if (PathSegment.endsWith(typeArgs, PathSegment.SIZE)) {
            return Triple.of(SegmentKind.SIZE.width, SegmentKind.SIZE.signed, SegmentKind.SIZE.offsetFlag);
        }

        if (PathSegment.endsWith(typeArgs, PathSegment.STRLEN)) {
            return Triple.of(SegmentKind.STRLEN.width, SegmentKind.STRLEN.signed, SegmentKind.STRLEN.offsetFlag);
        }

        if (PathSegment.endsWith(typeArgs, PathSegment.ISNULL)) {
            return Triple.of(SegmentKind.ISNULL.width, SegmentKind.ISNULL.signed, SegmentKind.ISNULL.offsetFlag);
        }

        // Only reached when the path ends in none of the four pseudo-segments.
        TypeRef baseType = getBaseType();

        // Otherwise the width comes from the base type, which may be null here.
        return Triple.of(ConstantWidthValue.getWidth(baseType), ConstantWidthValue.isWide(baseType), ConstantWidthValue.isWide(baseType));
    }

    @Override
    public int compareTo(Object o) {
        // The argument is cast before comparing, so an object of any other type throws
        // ClassCastException.
        return this.compareWith((NodePathReference) o);
    }
}
