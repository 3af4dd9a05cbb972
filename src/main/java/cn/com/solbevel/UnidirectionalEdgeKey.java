/*
 * Wraps a UnidirectionalEdge as an ElementRef identified by the base transaction key plus the
 * edge's source, ignoring its pattern. compareWith orders by the base key and then by source.
 * getTx and getElement both return the wrapped edge.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class UnidirectionalEdgeKey extends TxKey {
    final UnidirectionalEdge edge;

    protected UnidirectionalEdgeKey(UnidirectionalEdge edge) {
        super(edge);
        this.edge = edge;
    }

    public UnidirectionalEdge getEdge() {
        return edge;
    }

    @Override
    public boolean equals(Object that) {
        // Null and other ref types are unequal. The source must be non-null because equals is
        // called on it.
        if (!(that instanceof UnidirectionalEdgeKey)) return false;
        UnidirectionalEdgeKey right = (UnidirectionalEdgeKey) CompareUtils.cast(that);
        if (!super.equals(that)) return false;
        if (!edge.source.equals(right.getEdge().source)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + edge.source.hashCode();
        return result;
    }

    @Override
    public int compareWith(@NotNull ElementRef elementRef) {
        if (this == elementRef) return 0;
        int order;
        if ((order = super.compareWith(elementRef)) != 0) return order;
        UnidirectionalEdge thatEdge = ((UnidirectionalEdgeKey) elementRef).getEdge();
        // Runs only after the base comparison ties, and assumes the other ref is also a
        // UnidirectionalEdgeKey.
        if ((order = CompareUtils.compare(this.edge.source, thatEdge.source, 1)) != 0) return order;
        return 0;
    }

    @Override
    public BaseTx getTx() {
        return getEdge();
    }

    @Override
    public ListElement getElement() {
        return getEdge();
    }
}
