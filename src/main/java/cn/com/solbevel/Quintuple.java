/*
 * Five-value tuple compared field by field with CompareUtils.equal and hashed by XOR of its
 * non-null fields.
 */
package cn.com.solbevel;

import java.io.Serializable;

import cn.com.solbevel.util.CompareUtils;

/**
  * 5 tuple.
  * Not Immutable.
 */
public class Quintuple<A, B, C, D, E>
    implements Serializable {
    /**
     * The fields are final, but the objects they refer to can still change.
     */
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;
    public final E fifth;


    public Quintuple(A a, B b, C c, D d, E e) {
        first = a;
        second = b;
        third = c;
        fourth = d;
        fifth = e;
    }

    public static <A, B, C, D, E> Quintuple<A, B, C, D, E> of(A a, B b, C c, D d, E e) {
        return new Quintuple<>(a, b, c, d, e);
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
            .append(", ")
            .append(fifth)
            .append(")")
            .toString();
    }


    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; the unchecked cast lets
        // Quintuples with different type arguments be compared field by field.
        return (
            (o instanceof Quintuple)
            && sameAs((Quintuple<A, B, C, D, E>)o)
        );
    }

    /**
     * Expects t to be non-null; equals calls it only after the type check.
     */
    public boolean sameAs(Quintuple<A, B, C, D, E> t) {
        return (
            CompareUtils.equal(first, t.first)
            && CompareUtils.equal(second, t.second)
            && CompareUtils.equal(third, t.third)
            && CompareUtils.equal(fourth, t.fourth)
            && CompareUtils.equal(fifth, t.fifth)
        );
    }


    @Override
    public int hashCode() {
        // Null fields add nothing to the XOR. Example: field hashes 1, 2, null, 4 and 2 give
        // 1^2^4^2 = 5; equal hashes cancel, and field order does not change the result.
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

        if (fifth != null) {
            hashCode ^= fifth.hashCode();
        }

        return hashCode;
    }
}
