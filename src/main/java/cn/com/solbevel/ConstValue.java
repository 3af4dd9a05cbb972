/*
 * Contract for an abstract value that has a kind and a settable language type. The value can be
 * matched by name, ordered and serialized.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * An abstract value.
 */
public interface ConstValue extends Serializable, Comparable {

    /**
     * Implementations must be Serializable and Comparable, since the interface extends both.
     */
    boolean isNamed(String s);

    ValueKind getKind();

    void setType(Language type);

    Language getType();
}
