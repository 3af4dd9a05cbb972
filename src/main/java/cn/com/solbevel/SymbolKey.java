/*
 * Orders keys made of a type and a path segment; the type is unwrapped on construction. Types that
 * differ are ordered by their text. Otherwise the segments decide, except when the type is a
 * reference to a class and both segments are of the same name or node kind. In that case both
 * fields are looked up in the class definition and ordered by the text of their element types.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * 符号的键
 */
public final class SymbolKey implements Comparable {
    public final TypeRef symbol;
    public final PathSegment relation;

    public SymbolKey(TypeRef symbol, PathSegment segment) {
        this.symbol = ExpressionNames.unwrapType(symbol);
        this.relation = segment;
    }

    public int compareKeys(@NotNull SymbolKey other) {
        // If either type is null, only the segments are compared.
        if (symbol != null && other.symbol != null) {
            if (!PathSegment.isEquivalent(symbol, other.symbol)) {
                return symbol.toString().compareTo(other.symbol.toString());
            }

            if (!(symbol instanceof ReferenceType)) {
                return relation.compareToSegment(other.relation);
            }

            TypeRef referent = ((ReferenceType) symbol).getTarget();

            referent = ExpressionNames.unwrapType(referent);

            // Fields are looked up only when both segments are NameSegments or both are
            // NodeSegments; mixed kinds compare as plain segments.
            if (!(relation instanceof NameSegment && other.relation instanceof NameSegment)
                && !(relation instanceof NodeSegment && other.relation instanceof NodeSegment)) {
                return relation.compareToSegment(other.relation);
            }

            if (!(referent instanceof ClassType)) {
                return relation.compareToSegment(other.relation);
            }

            TypeMeta definition = ((ClassType) referent).getDefinition();

            // Each segment is matched to a field by its display text.
            FieldMeta field = definition.findField(relation.toDisplay());
            FieldMeta otherField = definition.findField(other.relation.toDisplay());

            // A missing field or a missing element type falls back to the segment ordering.
            if (field == null || otherField == null) {
                return relation.compareToSegment(other.relation);
            }

            TypeRef fieldType = field.getType().getElementType();
            TypeRef otherFieldType = otherField.getType().getElementType();
            TypeRef symbolElementType = this.symbol.getElementType();

            if (fieldType == null || otherFieldType == null) {
                return relation.compareToSegment(other.relation);
            }

            if (!PathSegment.isEquivalent(fieldType, otherFieldType)) {
                return fieldType.toString().compareTo(otherFieldType.toString());
            }

            if (!PathSegment.isEquivalent(symbolElementType, fieldType)) {
                return fieldType.toString().compareTo(otherFieldType.toString());
            }

            return 0;
        } else {
            return relation.compareToSegment(other.relation);
        }
    }

    /**
     * A fixed array recurses into its element. For example, a fixed array of a DelegatingType is
     * indirect, but a fixed array of a type that is neither an array nor a delegating type is not.
     */
    public static boolean isIndirect(TypeRef type) {
        type = type.getCanonical();

        if (type instanceof FixedArrayType) {
            return isIndirect(((FixedArrayType) type).getElement());
        } else if (type instanceof ArrayType) {
            return true;
        } else if (type instanceof DelegatingType) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a SymbolKey fails this cast with ClassCastException.
        return this.compareKeys((SymbolKey) o);
    }
}
