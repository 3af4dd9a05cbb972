/*
 * Chain node that appends an AbstractTransfer's effect to a parent chain. The constructor runs the
 * cycle check once fields are set, visiting adds the transfer's element, and toString, equality
 * and hash all come from the transfer.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

class TransferEdge extends PathChainNode implements Visitor {
    final AbstractTransfer transfer;
    final TaintFunctionAnalyzer analyzer;

    public TransferEdge(TaintFunctionAnalyzer analyzer, PathChainNode nodes, AbstractTransfer transfer2) throws ConflictException {
        super(analyzer, nodes);
        this.analyzer = analyzer;
        this.transfer = transfer2;
        checkAcyclic();
    }

    @Override
    public String toString() {
        return this.transfer.toString();
    }

    @Override
    public void visit(ElementList fu) {
        fu.addChecked(this.transfer.getFx());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so a subclass of TransferEdge holding an equal transfer compares equal
        // to it.
        if (!(o instanceof TransferEdge)) {
            return false;
        }
        TransferEdge that = (TransferEdge) o;
        return CompareUtils.equal(this.transfer, that.transfer);
    }

    @Override
    public int hashCode() {
        return this.transfer.hashCode();
    }
}
