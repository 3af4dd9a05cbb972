/*
 * Plain named path segment whose name serves as both display and path text. Equality, hashing,
 * testEquals and ordering all go by the name. Resolve returns null, so a name segment ends type
 * resolution. toTypeEnum maps the shared SIZE, OFFSET, STRLEN and ISNULL segments back to their
 * SegmentKind.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.MatchResult;
import org.jetbrains.annotations.NotNull;

public final class NameSegment extends PathSegment {
    public final String name;

    public NameSegment(String name){
        this.name = name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && isSameName((NameSegment)other);
    }

    public boolean isSameName(NameSegment other) {
        return name.equals(other.name);
    }

    @Override
    public String toDisplay() {
        return name;
    }

    @Override
    public String toPath() {
        return name;
    }

    @Override
    public TypeRef resolve(TypeRef base) {
        // Null makes resolveSteps give up on any later segments.
        return null;
    }

    @Override
    public MatchResult testEquals(PathSegment other) {
        // Checking the class first keeps the cast safe; any other segment type is NO_MATCH.
        return getClass().equals(other.getClass()) ? compareName((NameSegment)other) : MatchResult.NO_MATCH;
    }

    public MatchResult compareName(NameSegment other) {
        return MatchResult.of(name.equals(other.name));
    }

    @Override
    public int compareTo(@NotNull Object other){
        if( other instanceof NameSegment ){
            NameSegment otherName = (NameSegment)other;
            return name.compareTo(otherName.name);
        }
        else {
            // Against any other segment type, a name segment sorts first.
            return -1;
        }
    }

    public int compareToSegment(PathSegment other) {
        return compareTo(other);
    }

    public static SegmentKind toTypeEnum(PathSegment segment) {
        // Any segment other than the four special ones, including VALUE_TYPE, yields null.
        SegmentKind object = null;
        if( PathSegment.SIZE.equals(segment) ) {
            object = SegmentKind.SIZE;
        } else if( PathSegment.OFFSET.equals(segment)) {
            object = SegmentKind.OFFSET;
        } else if( PathSegment.STRLEN.equals(segment)) {
            object = SegmentKind.STRLEN;
        } else if( PathSegment.ISNULL.equals(segment)) {
            object = SegmentKind.ISNULL;
        }
        return object;
    }
}
