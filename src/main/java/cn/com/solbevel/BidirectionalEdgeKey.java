/*
 * Wraps a BidirectionalEdge as an ElementRef keyed on the base transaction key plus the edge's
 * source and target, ignoring its pattern and element list. compareWith orders by source and then
 * target, which is the reverse of the edge's own compareElement. getTx and getElement both hand
 * back the wrapped edge.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;

public class BidirectionalEdgeKey extends TxKey {
    final BidirectionalEdge edge;

    protected BidirectionalEdgeKey(BidirectionalEdge edge) {
        super(edge);
        this.edge = edge;
    }

    public BidirectionalEdge getEdge() {
        return edge;
    }

    @Override
    public boolean equals(Object that) {
        // Any argument that is not such a key, including null, is unequal. source and target are
        // compared by calling equals on them, so both must be non-null here.
        if (!(that instanceof BidirectionalEdgeKey)) return false;
        BidirectionalEdgeKey right = (BidirectionalEdgeKey) CompareUtils.cast(that);
        if (!super.equals(that)) return false;
        if (!edge.source.equals(right.getEdge().source)) return false;
        if (!edge.target.equals(right.getEdge().target)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + edge.target.hashCode();
        result = result * 31 + edge.source.hashCode();
        return result;
    }

    @Override
    public int compareWith(@NotNull ElementRef elementRef) {
        if (this == elementRef) return 0;
        int order;
        if ((order = super.compareWith(elementRef)) != 0) return order;
        BidirectionalEdge thatEdge = ((BidirectionalEdgeKey) elementRef).getEdge();
        // Reached only after the base comparison ties, and the cast assumes the other ref is also
        // a BidirectionalEdgeKey.
        if ((order = CompareUtils.compare(this.edge.source, thatEdge.source, 1)) != 0) return order;
        if ((order = CompareUtils.compare(this.edge.target, thatEdge.target, 1)) != 0) return order;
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
