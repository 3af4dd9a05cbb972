/*
 * Abstract check over a list of child checks, where subclasses supply only combine. Evaluation
 * folds the children's conditions left to right through combine, and asList flattens every child's
 * list into one. Equality and ordering compare the exact class first and then the children list,
 * while the hash uses the children alone.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public abstract class CombinedExpr extends Check {

    private List<Check> children;

    protected CombinedExpr(List<Check> children) {
        this.children = children;
    }

    @Override
    public Condition<TagSet> doEvaluate(FunctionCall call)
            throws EvalException {
        // Left fold: children [a, b, c] give combine(combine(a, b), c). A single child's condition
        // is returned unchanged, and an empty list returns null.
        Condition<TagSet> result = null;

        for (Check child : this.children) {
            Condition<TagSet> x = child.doEvaluate(call);
            if (result == null) {
                result = x;
            } else {
                result = this.combine(result, x);
            }
        }

        return result;
    }

    protected abstract Condition<TagSet> combine(Condition<TagSet> left,
                                                 Condition<TagSet> right);

    @Override
    public List<Check> asList() {
        List<Check> list = new ArrayList<>();
        for (Check child : this.children) {
            // Each child contributes its own asList, so nested combinations flatten into one list.
            list.addAll(child.asList());
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null || o.getClass() != this.getClass()) {
            return false;
        } else {
            CombinedExpr that = (CombinedExpr) o;
            return CompareUtils.isEqualList(this.children, that.children);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.children);
    }

    public int compareWith(@NotNull Check o) {
        if (this == o) {
            return 0;
        } else {
            int _clazz;
            // Orders by class name first, so different subclasses never compare as 0. The cast
            // below runs only once the names match.
            if ((_clazz = CompareUtils.compare(this.getClass().getName(), o.getClass().getName(), 1)) != 0) {
                return _clazz;
            } else {
                CombinedExpr that = (CombinedExpr) o;
                int _children;
                if ((_children = CompareUtils.compareList(this.children, that.children, 1, true)) != 0) {
                    return _children;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for any argument that is not a Check.
        return this.compareWith((Check) o);
    }
}
