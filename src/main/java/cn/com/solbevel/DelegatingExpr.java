/*
 * Check that wraps one inner check and evaluates to the negation of the inner condition. asList
 * passes the inner check's list through unchanged. Equality and ordering compare the inner check
 * after a type test, and the hash is the inner check's hash.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class DelegatingExpr extends Check {

    private Check inner;

    public DelegatingExpr(Check inner) {
        this.inner = inner;
    }

    @Override
    public Condition<TagSet> doEvaluate(FunctionCall call) throws EvalException {
        // Any EvalException from the inner check propagates before not is applied.
        return inner.doEvaluate(call).not();
    }

    @Override
    public List<Check> asList() {
        return inner.asList();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DelegatingExpr)) {
            return false;
        } else {
            DelegatingExpr that = (DelegatingExpr) o;
            return CompareUtils.isEqual((Object) this.inner, (Object) that.inner);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.inner);
    }

    public int compareWith(@NotNull Check o) {
        if (this == o) {
            return 0;
        } else {
            int _clazz;
            // Class names are compared first, so the cast below only runs when the names match.
            if ((_clazz = CompareUtils.compare(this.getClass().getName(), o.getClass().getName(), 1)) != 0) {
                return _clazz;
            } else {
                DelegatingExpr that = (DelegatingExpr) o;
                int _inner;
                if ((_inner = CompareUtils.compare(this.inner, that.inner, 1)) != 0) {
                    return _inner;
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
