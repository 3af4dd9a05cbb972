/*
 * Identifies an endpoint reached along one flow element, with a constraint taken from the path's
 * source. TaintCalculator.getKey interns keys and assigns the id. Ordering compares node, flow and
 * constraint and ignores the id, while the hash is the id alone.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public final class TaintKey implements Comparable<TaintKey> {
    public final int id;
    public final EndpointNode node;
    public final ListElement flow;
    public final RuleSetFilter constraint;

    TaintKey(int id, EndpointNode node, ListElement flow, RuleSetFilter constraint) {
        this.id = id;
        this.node = node;
        this.flow = flow;
        this.constraint = constraint;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(id).append(":").append(flow).toString();
    }

    public int compareKey(@NotNull TaintKey o) {
        int r;
        if ((r = cn.com.solbevel.util.CompareUtils.compare(node, o.node, 1)) != 0) return r;
        if ((r = cn.com.solbevel.util.CompareUtils.compare(flow, o.flow, 1)) != 0) return r;
        if ((r = cn.com.solbevel.util.CompareUtils.compare(constraint, o.constraint, 1)) != 0)
            return r;
        return 0;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(TaintKey o) {
        return compareKey(o);
    }
}
