package cn.com.solbevel;

import java.io.Serializable;

/**
 * An abstract value.
 */
public interface TypedValue2 extends Serializable, Comparable<TypedValue2> {

    /**
     * Implementations must be Serializable and Comparable, since the interface extends both.
     */
    boolean isNamed(String s);

    ValueKind getKind();

    void setType(DataType type);

    DataType getType();
}
