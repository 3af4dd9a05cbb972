/*
 * Wraps a TaintEdge so it can serve as a sorted or hashed key whose identity is the edge's two
 * endpoints, each reduced to its node and its flow's element reference. Anything else in the edge
 * or its endpoints is ignored, so edges that differ only there become the same key. Ordering
 * compares the source endpoint first and the target only on a tie; within an endpoint, the node
 * decides first and the element reference breaks ties.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Raw Comparable: compareTo casts its argument, so comparing against anything other than a FlowKey
 * throws ClassCastException.
 */
class FlowKey implements Comparable {

    public final TaintEdge ownerPath;

    public FlowKey(TaintEdge ownerPath) {
        this.ownerPath = ownerPath;
    }

    public int compareKeys(@NotNull FlowKey n2) {
        if (this == n2) {
            return 0;
        }

        int cmp1;
        if ((cmp1 = this.compareEndpoints(ownerPath.source, n2.ownerPath.source)) != 0) {
            return cmp1;
        }

        int cmp2;
        if ((cmp2 = this.compareEndpoints(ownerPath.target, n2.ownerPath.target)) != 0) {
            return cmp2;
        }

        return 0;
    }

    @Override
    public boolean equals(Object o2) {
        if(this == o2) {
            return true;
        }

        // The exact class match means an instance of a subclass never equals a plain FlowKey.
        if (o2 != null && this.getClass() == o2.getClass()) {
            FlowKey n2 = (FlowKey)o2;
            // Target is checked before source, but both must match, so the result is the same as
            // checking source first.
            if(this.sameEndpoints(ownerPath.target, n2.ownerPath.target)){
                return this.sameEndpoints(ownerPath.source, n2.ownerPath.source);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Weights the source differently from the target, so a reversed edge usually hashes apart:
        // endpoint hashes 1 and 2 give 29*1+2=31, while swapped they give 29*2+1=59.
        return 29 * this.endpointHash(ownerPath.source)+ this.endpointHash(ownerPath.target);
    }

    private boolean sameEndpoints(TaintKey n1, TaintKey n2) {
        if(n1.node.equals(n2.node) && n1.flow.getElementRef().equals(n2.flow.getElementRef())) {
            return true;
        } else {
            return false;
        }
    }

    private int endpointHash(TaintKey ne) {
        return ne.node.hashCode() * 31 + ne.flow.getElementRef().hashCode();
    }

    private int compareEndpoints(@NotNull TaintKey e1, @NotNull TaintKey e2) {
        int cmp;
        if ((cmp = CompareUtils.compare(e1.node, e2.node, 1)) != 0) {
            return cmp;
        }
        if ((cmp = CompareUtils.compare(e1.flow.getElementRef(), e2.flow.getElementRef(), 1)) != 0) {
            return cmp;
        }

        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // Delegates to compareKeys after the cast, so it orders by the same endpoints, node and
        // element reference that equals and hashCode use.
        return compareKeys((FlowKey)o);
    }
}
