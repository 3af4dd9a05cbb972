/*
 * A functional interface, so a lambda or a method reference, such as the two constants, can serve
 * as the filter.
 */
package cn.com.solbevel;

/**
 * Which global fields an access path may start from: never takes none, staticFieldsOnly takes the
 * static fields.
 */
public interface GlobalPredicate {
    GlobalPredicate never = field -> false;
    GlobalPredicate staticFieldsOnly = FieldMeta::isStatic;

    boolean test(FieldMeta field);
}
