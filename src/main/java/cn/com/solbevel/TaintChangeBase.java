/*
 * Abstract base for taint events of kind TAINT_CHANGE that carries an optional list of rule
 * reasons on top of what TaintEvent stores. It passes null for two of the superclass constructor
 * arguments. It extends hashCode, equals and compareNode with the positive and negative parts of
 * details and then the reason list, so the three agree on which fields tell two events apart.
 */
package cn.com.solbevel;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

public abstract class TaintChangeBase extends TaintEvent {
    /**
     * Reason trace from the constructor. It may be null, in which case it adds nothing to the
     * hash.
     */
    @Nullable
    private List<Reason<? extends LoadedRule>> steps;

    /**
     * @param location Location where this event happens
     * @param function enclosing function
     * @param role     a {@link AbstractSourceLocation} annotating this position.
     */
    public TaintChangeBase(Ref location,
                           FunctionDescriptor function,
                           AbstractSourceLocation role,
                           Diff within,
                           List<Reason<? extends LoadedRule>> traceReport,
                           TypeMeta type) {
        super(location, function, role, null, within, null, type);
        steps = traceReport;
    }

    @Override public TaintEventType kind() {
        return TaintEventType.TAINT_CHANGE;
    }

    /**
     * Returns an empty string whatever the flags are.
     */
    @Override public String describeDetailed(boolean showRole, boolean prefixFile) {
        return "";
    }

    //////////////////////////////////////////////////////////////////////////////////
    // !!!!
    // !!!! make sure equals, hashCode and compareNode are consistent !
    // !!!!

    @Override public int hashCode() {
        int h = super.hashCode();
        h = h * 13 + details.getPositive().hashCode();
        h = h * 23 + details.getNegative().hashCode();
        if (steps != null) {
            // A null steps list leaves the hash as computed from the superclass and details.
            h = h + 7 + steps.hashCode();
        }
        return h;
    }

    @Override public boolean equals(@NotNull Object _o) {
        if (this == _o) return true;
        if (!(_o instanceof TaintChangeBase)) return false;
        if (!super.equals(_o)) return false;
        TaintChangeBase o = (TaintChangeBase) _o;
        // Casting to Object selects the Object overload of CompareUtils.equal.
        if (!CompareUtils.equal((Object) details.getPositive(), (Object) o.details.getPositive())) return false;
        if (!CompareUtils.equal((Object) details.getNegative(), (Object) o.details.getNegative())) return false;
        if (!CompareUtils.equal(steps, o.steps)) return false;
        return true;
    }

    @Override public int compareNode(TaintEvent _other) {
        if (this == _other) return 0;
        int r = super.compareNode(_other);
        if (r != 0) return r;
        // This line is reached only when the superclass ordering ties, and the cast then requires
        // other to be a TaintChangeBase.
        TaintChangeBase other = (TaintChangeBase) _other;
        if ((r = CompareUtils.compareValues(details.getPositive(), other.details.getPositive(), 1)) != 0) return r;
        if ((r = CompareUtils.compareValues(details.getNegative(), other.details.getNegative(), 1)) != 0) return r;
        // Reasons are compared last, after the superclass fields and both parts of details.
        if ((r = CompareUtils.compareValues(steps, other.steps, 1, true)) != 0) return r;
        return 0;
    }
}
