/*
 * Base for propagation reasons, each bound to one non-null rule. Equality and hashing rest on the
 * concrete class and the rule. Two orderings are offered: a fixed rank by type, and a full
 * comparison by class name and then rule.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

/**
 * Reason for taint propagation.
 */
public abstract class Reason<R extends LoadedRule> implements Serializable, Comparable {
    protected final R rule;
    /**
     * Fixed rank of the known subclasses, with LabelReason before RuleReason; for any other
     * subclass typeOrder throws.
     */
    private static final List<Class<? extends Reason>> reasonTypes = Arrays.asList(
            LabelReason.class,
            RuleReason.class
    );

    protected Reason(R rule) {
        // Rejecting a null rule here lets equals, hashCode and compareReasons use the field
        // without null checks.
        if (rule == null) {
            throw new NullPointerException("Reason with no rule");
        }
        this.rule = rule;
    }

    @Override
    public abstract String toString();

    public R getRule() {
        return rule;
    }


    public int compareByType(Reason<R> other) {
        return typeOrder(this.getClass(), other.getClass());
    }

    private static int typeOrder(Class<? extends Reason> a, Class<? extends Reason> b) {
        int aIndex = reasonTypes.indexOf(a);
        int bIndex = reasonTypes.indexOf(b);
        if (aIndex==-1) {
            throw new IllegalArgumentException("Unknown reason type "+a.getName());
        }
        if (bIndex==-1) {
            throw new IllegalArgumentException("Unknown reason type "+b.getName());
        }
        // Example: a LabelReason against a RuleReason gives indexes 0 and 1, so the result is -1;
        // two reasons of the same type give 0.
        if (aIndex!=bIndex) {
            if (aIndex<bIndex) {
                return -1;
            } else {
                return 1;
            }
        }
        return 0;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reason reason = (Reason) o;

        if (!rule.equals(reason.rule)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return rule.hashCode();
    }

    /**
     * The base version adds no locations and leaves the collection unchanged.
     */
    public void addTo(Collection<AbstractSourceLocation> locations) {

    }

    public int compareReasons(@NotNull Reason<?> o) {
        if (this == o) {
            return 0;
        }

        int i;

        // Unlike compareByType, this ordering uses class names and not the fixed rank list;
        // reasons of one class then compare by rule.
        if ((i = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1)) != 0) {
            return i;
        }
        if ((i = CompareUtils.compare(rule, o.rule, 1)) != 0) {
            return i;
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a Reason fails the cast with ClassCastException.
        return compareReasons((Reason<?>)o);
    }
}
