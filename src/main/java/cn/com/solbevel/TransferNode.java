/*
 * Chain node that appends a TaintTransfer to a parent chain. Visiting adds the element the
 * transfer's getFx returns, and equality and hash follow the transfer, so nodes over equal
 * transfers are interchangeable in sets.
 */
package cn.com.solbevel;

class TransferNode extends PathChainNode implements Visitor {
    public final TaintTransfer transferTaint;
    final TaintFunctionAnalyzer analyzer;

    public TransferNode(TaintFunctionAnalyzer analyzer, PathChainNode input, TaintTransfer transferTaint2) throws ConflictException {
        super(analyzer, input);
        this.analyzer = analyzer;
        this.transferTaint = transferTaint2;
        checkAcyclic();
    }

    @Override
    public void visit(ElementList fu) {
        fu.addChecked(this.transferTaint.getFx());
    }

    @Override
    public String toString() {
        return "Txfer:";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required here, unlike TransferEdge, which accepts subclasses.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransferNode that = (TransferNode) o;
        return this.transferTaint.equals(that.transferTaint);
    }

    @Override
    public int hashCode() {
        return this.transferTaint.hashCode();
    }
}
