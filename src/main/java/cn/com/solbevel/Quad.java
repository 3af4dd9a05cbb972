/*
 * Four-value tuple compared field by field with CompareUtils.equal and hashed by XOR of its
 * non-null fields.
 */
package cn.com.solbevel;

import java.io.Serializable;

import cn.com.solbevel.util.CompareUtils;

/**
  * 4 tuple
  * Not Immutable.
 */
public class Quad<A, B, C, D>
    implements Serializable
{
    /**
     * The fields are final, but the objects they refer to can still change.
     */
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;


    public Quad(A a, B b, C c, D d) {
        first = a;
        second = b;
        third = c;
        fourth = d;
    }

    public static <A, B, C, D> Quad<A, B, C, D> of(A a, B b, C c, D d) {
        return new Quad<>(a, b, c, d);
    }


    @Override
    public String toString() {
        return new StringBuilder()
            .append("(")
            .append(first)
            .append(", ")
            .append(second)
            .append(", ")
            .append(third)
            .append(", ")
            .append(fourth)
            .append(")")
            .toString();
    }


    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; the cast is unchecked, so a
        // Quad with other type arguments is still compared field by field.
        return (
            (o instanceof Quad)
            && sameAs((Quad<A, B, C, D>)o)
        );
    }

    /**
     * Expects t to be non-null; equals calls it only after the type check.
     */
    public boolean sameAs(Quad<A, B, C, D> t) {
        return (
            CompareUtils.equal(first, t.first)
            && CompareUtils.equal(second, t.second)
            && CompareUtils.equal(third, t.third)
            && CompareUtils.equal(fourth, t.fourth)
        );
    }


    @Override
    public int hashCode() {
        // Null fields add nothing to the XOR. Example: field hashes 5, 3, null and 6 give 5^3^6 =
        // 0, and swapping any two fields gives the same hash.
        int hashCode = 0;

        if (first != null) {
            hashCode ^= first.hashCode();
        }

        if (second != null) {
            hashCode ^= second.hashCode();
        }

        if (third != null) {
            hashCode ^= third.hashCode();
        }

        if (fourth != null) {
            hashCode ^= fourth.hashCode();
        }

        return hashCode;
    }
}
