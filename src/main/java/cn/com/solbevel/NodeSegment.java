/*
 * Path segment that steps into an instance field, identified by its field metadata. Resolving
 * takes the canonical base, or a delegating type's canonical target, as a class type. It looks up
 * a field of that definition by member name and returns that field's type. Every step that fails
 * yields TypeRef.UNKNOWN. Equality, hashing and testEquals go by the field itself, while compareTo
 * orders by member name.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.MatchResult;
import org.jetbrains.annotations.NotNull;

public final class NodeSegment extends PathSegment {
    public final FieldMeta node;

    public NodeSegment(FieldMeta node) {
        // Precondition: static fields are rejected whenever assertions are enabled.
        assert !node.isStatic();
        this.node = node;
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // With assertions off, a null argument throws NullPointerException at getClass instead of
        // returning false.
        assert other != null;
        return other.getClass() == getClass() && isSameNode((NodeSegment)other);
    }

    public boolean isSameNode(NodeSegment other) {
        return node.equals(other.node);
    }

    @Override
    public String toDisplay() {
        return node.getMemberName();
    }

    @Override
    public String toPath() {
        return node.getMemberName();
    }

    @Override
    public TypeRef resolve(TypeRef base) {
        base = base.getCanonical();
        if (base instanceof ClassType) {
            TypeMeta from = ((ClassType)base).getDefinition();
            FieldMeta to = node;

            // Lookup is by name only, so a field declared in a supertype or another class of the
            // same name can be found here. The checks below decide whether it is accepted.
            FieldMeta resolvedReceiver = from.findField(to.getMemberName());
            if (resolvedReceiver == null) {
                // UNKNOWN rather than null, so resolveSteps keeps walking later segments instead
                // of stopping.
                return TypeRef.UNKNOWN;
            } else if (resolvedReceiver == to) {
                /* same field */
            } else if (resolvedReceiver.getMemberName().equals(to.getMemberName())) {
                /* same name */
            } else {
                TypeMeta from2 = resolvedReceiver.getOwner();
                TypeMeta to2 = to.getOwner();
                // A field found under a different name is accepted only if both owners map to the
                // identical TypeRef.
                if (TypeRef.of(from2) != TypeRef.of(to2)) {
                    return TypeRef.UNKNOWN;
                }
            }
            return resolvedReceiver.getType();
        } else if (base instanceof DelegatingType) {
            // The same lookup is repeated one level down, on the delegating type's canonical
            // target.
            TypeRef delegatedBase = ((DelegatingType)base).getTarget();
            delegatedBase = delegatedBase.getCanonical();
            if (delegatedBase instanceof ClassType) {
                TypeMeta from = ((ClassType)delegatedBase).getDefinition();
                FieldMeta to = node;
                FieldMeta resolvedReceiver = from.findField(to.getMemberName());
                if (resolvedReceiver == null) {
                    return TypeRef.UNKNOWN;
                } else if (resolvedReceiver == to) {
                    /* same field */
                } else if (resolvedReceiver.getMemberName().equals(to.getMemberName())) {
                    /* same name */
                } else {
                    TypeMeta from2 = resolvedReceiver.getOwner();
                    TypeMeta to2 = to.getOwner();
                    if (TypeRef.of(from2) != TypeRef.of(to2)) {
                        return TypeRef.UNKNOWN;
                    }
                }
                return resolvedReceiver.getType();
            } else {
                return TypeRef.UNKNOWN;
            }
        } else {
            // Bases that are neither class nor delegating types, such as pointers or arrays, have
            // no fields to step into.
            return TypeRef.UNKNOWN;
        }
    }

    @Override
    public MatchResult testEquals(PathSegment other) {
        return getClass().equals(other.getClass()) ? compareNode((NodeSegment)other) : MatchResult.NO_MATCH;
    }

    public MatchResult compareNode(NodeSegment other) {
        return MatchResult.of(node.equals(other.node));
    }

    public int compareToSegment(PathSegment other) {
        // Any two node segments count as equal here whatever their fields, unlike compareTo, which
        // orders by member name.
        if( getClass() == other.getClass() ){
            return 0;
        }
        return -1;
    }

    @Override
    public int compareTo(@NotNull Object other){
        if( other instanceof NodeSegment ){
            NodeSegment otherNode = (NodeSegment)other;
            return node.getMemberName().compareTo(otherNode.node.getMemberName());
        }
        else {
            return -1;
        }
    }
}
