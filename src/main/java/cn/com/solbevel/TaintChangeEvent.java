/*
 * Concrete TAINT_CHANGE event that adds an optional access path to what TaintChangeBase holds.
 * describe includes the path text when there is one. hashCode, equals and compareNode each defer
 * to the base first and only then take the path into account.
 */
package cn.com.solbevel;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.com.solbevel.util.CompareUtils;

/**
 * A taint change event indicates that something about the taint status of a value, variable, field etc
 * changes.
 */
public class TaintChangeEvent extends TaintChangeBase {
    @Nullable
    private final PathNode path;

    public TaintChangeEvent(Ref location,
                            FunctionDescriptor function,
                            AbstractSourceLocation role,
                            @Nullable PathNode path,
                            Diff within,
                            List<Reason<? extends LoadedRule>> traceReport,
                            TypeMeta type) {
        super(location, function, role, within, traceReport, type);
        this.path = path;
    }

    @Override public String describe() {
        StringBuilder sb = new StringBuilder();
        if (path == null) {
            sb.append("Taint change");
        } else {
            sb.append("Taint change on ").append(path.buildString());
        }
        return sb.toString();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // !!!!
    // !!!! make sure equals, hashCode and compareNode are consistent !
    // !!!!

    @Override public int hashCode() {
        int h = super.hashCode();
        if (path != null) {
            // The path is mixed in only after the base hash, matching the order that equals and
            // compareNode check fields in.
            h = h * 23 + path.hashCode();
        }
        return h;
    }

    @Override public boolean equals(@NotNull Object _o) {
        if (this == _o) return true;
        // This check is stricter than the base one, so another TaintChangeBase subclass never
        // equals this event, even when all base fields match.
        if (!(_o instanceof TaintChangeEvent)) return false;
        if (!super.equals(_o)) return false;
        TaintChangeEvent o = (TaintChangeEvent) _o;
        if (!CompareUtils.equal((Object) path, (Object) o.path)) return false;
        return true;
    }

    @Override public int compareNode(TaintEvent _other) {
        if (this == _other) return 0;
        int r = super.compareNode(_other);
        if (r != 0) {
            return r;
        }
        // This line is reached only when the base ordering ties, and the cast then requires other
        // to be a TaintChangeEvent.
        TaintChangeEvent other = (TaintChangeEvent) _other;
        if ((r = CompareUtils.compareValues(path, other.path, 1)) != 0) {
            return r;
        }
        return 0;
    }
}
