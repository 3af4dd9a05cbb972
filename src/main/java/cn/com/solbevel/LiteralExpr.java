/*
 * Leaf check holding one Tag built from a string. Evaluating it ignores the call and yields a
 * CheckExpr for that tag. Equality, hashing and ordering use only the tag, and ordering compares
 * class names first.
 */
package cn.com.solbevel;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class LiteralExpr extends Check {

    private Tag value;

    LiteralExpr(String value) {
        this.value = new Tag(value);
    }

    @Override
    public Condition<TagSet> doEvaluate(FunctionCall call) {
        // Creates a new CheckExpr on every evaluation. The call argument is not read.
        return new CheckExpr(this.value);
    }

    public String getValue() {
        return this.value.getName();
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test runs first, so null returns false before the identity test is
        // reached.
        if (!(o instanceof LiteralExpr)) {
            return false;
        } else if (o == this) {
            return true;
        } else {
            LiteralExpr e = (LiteralExpr) o;
            return !CompareUtils.isEqual((Object) this.value, (Object) e.value) ? false : true;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value);
    }

    public int compareWith(@NotNull Check o) {
        if (this == o) {
            return 0;
        } else {
            int _clazz;
            // Different Check subclasses are ordered by class name. The cast below only runs when
            // the names match.
            if ((_clazz = CompareUtils.compare(this.getClass().getName(), o.getClass().getName(), 1)) != 0) {
                return _clazz;
            } else {
                LiteralExpr that = (LiteralExpr) o;
                int _value;
                if ((_value = CompareUtils.compare(this.value, that.value, 1)) != 0) {
                    return _value;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        return this.compareWith((Check) o);
    }

}
