/*
 * Static helpers over canonical types. sizeOf gives the element or target size of an array or
 * delegating type. The integer and float helpers classify a type by checking its canonical form
 * against two fixed lists.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

/**
 * 类型工具
 */
public class TypeUtil {
    public static int sizeOf(TypeRef type) {
        if (type == null) {
            return 0;
        }

        type = type.getCanonical();

        int rc;

        if (type instanceof DelegatingType) {
            rc = ((DelegatingType) CompareUtils.nonNull(type)).getTarget().getSize();

            // A negative target size is clamped to 0.
            if (rc < 0) {
                rc = 0;
            }

            return rc;
        } else if (type instanceof ArrayTypeBase) {
            rc = ((ArrayTypeBase) CompareUtils.nonNull(type)).getElement().getSize();

            if (rc < 0) {
                rc = 0;
            }

            return rc;
        } else {
            // Any other type trips the assertion when assertions are enabled and yields 0
            // otherwise.
            assert false : "type = " + type;
            return 0;
        }
    }

    public static DataType getIntegerInfo(TypeRef type) {
        if (type == null) {
            return null;
        }

        type = type.getCanonical();

        // Matching uses the canonical form, so any type whose canonical form equals a listed type
        // counts as a match.
        for (TypeRef t : INTEGER_TYPES) {
            if (t.equals(type)) {
                // The cast needs every listed type to be a PrimitiveParamType.
                return ((PrimitiveParamType) type).getKind();
            }
        }

        return null;
    }

    public static DataType getFloatInfo(TypeRef type) {
        if (type == null) {
            return null;
        }

        type = type.getCanonical();

        for (TypeRef t : FLOAT_TYPES) {
            if (t.equals(type)) {
                return ((PrimitiveParamType) type).getKind();
            }
        }

        return null;
    }

    public static boolean isIntegerType(TypeRef type) {
        if (getIntegerInfo(type) != null) {
            return true;
        }

        return false;
    }

    public static boolean isFloatType(TypeRef type) {
        if (getFloatInfo(type) != null) {
            return true;
        }

        return false;
    }

    public static TypeRef[] getIntegerTypes() {
        // Callers receive the backing array rather than a copy, so writing to it changes what the
        // classifiers match.
        return INTEGER_TYPES;
    }

    public static TypeRef[] getFloatTypes() {
        return FLOAT_TYPES;
    }

    /**
     * BOOLEAN is counted among the integer types.
     */
    private static final TypeRef INTEGER_TYPES[] = {
        TypeRef.CHAR, TypeRef.SIGNED_CHAR, TypeRef.UNSIGNED_CHAR, TypeRef.SHORT, TypeRef.UNSIGNED_SHORT, TypeRef.INT,
        TypeRef.UNSIGNED_INT, TypeRef.LONG, TypeRef.UNSIGNED_LONG, TypeRef.LONG_LONG, TypeRef.UNSIGNED_LONG_LONG, TypeRef.BOOLEAN
    };
    private static final TypeRef FLOAT_TYPES[] = {TypeRef.FLOAT, TypeRef.DOUBLE, TypeRef.LONG_DOUBLE};
}
