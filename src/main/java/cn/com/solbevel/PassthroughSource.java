/*
 * Chain node that extends a parent chain through a passthrough method call; its visit contributes
 * the call's own element, and equality and hashing follow the wrapped call.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class PassthroughSource extends PathChainNode implements Visitor {
    final TaintFunctionAnalyzer analyzer;
    final MethodCallNode transfer;

    public PassthroughSource(TaintFunctionAnalyzer analyzer, PathChainNode parent, MethodCallNode transfer2) throws ConflictException {
        // The superclass gets the parent's input path and constraint normalized against this call,
        // and the cycle check runs only after all fields are set.
        super(analyzer, parent, FunctionTaintAnalyzer.normalizeAccess(transfer2, parent.getInputPath(), parent.getConstraint()));
        this.analyzer = analyzer;
        this.transfer = transfer2;
        checkAcyclic();
    }

    @Override
    public void visit(ElementList fu) {
        fu.addChecked(this.transfer.getFx());
    }

    @Override
    public String toString() {
        return "Passthrough: " + this.transfer.callSpec.getMethod().getName() + "(" + this.transfer.from + " -> " + this.transfer.to + ") @ " + this.transfer.getRefType().getShortLocation();
    }

    @Override
    public int hashCode() {
        return this.transfer.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PassthroughSource that = (PassthroughSource) CompareUtils.cast(o);
        return this.transfer.equals(that.transfer);
    }
}
