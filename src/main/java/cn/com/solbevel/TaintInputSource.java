/*
 * Root node for taint entering through a variable, recorded with a receiver kind. Visiting adds
 * one link node for the variable's location under the analyzer's current method and context. Only
 * the variable decides equality and hash; the kind and slot do not.
 */
package cn.com.solbevel;

class TaintInputSource extends RootNode implements Visitor {
    VariableDeclaration target;
    ReceiverKind taint;
    private LocalSlot taintSpec;
    final TaintFunctionAnalyzer analyzer;

    public TaintInputSource(TaintFunctionAnalyzer analyzer, VariableDeclaration var, ReceiverKind taintKind, LocalSlot spec) {
        super(analyzer);
        this.analyzer = analyzer;
        this.target = var;
        this.taint = taintKind;
        this.taintSpec = spec;
    }

    @Override
    public void visit(ElementList fu) {
        // The receiver always uses ElementPath.EMPTY, and both reason and constraint are passed as
        // null.
        fu.addChecked(this.analyzer.context6.tracker.createLinkNode(null, this.analyzer.context6.method, this.target.getSourceLocation(), this.analyzer.context6.context, new ReceiverRef(this.taint, ElementPath.EMPTY), null));
    }

    @Override
    public String toString() {
        return "TaintInput(" + ReceiverKind.ofVariable(this.target) + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaintInputSource that = (TaintInputSource) o;
        // A null target is allowed: two instances with null targets are equal, and such an
        // instance hashes to 0.
        if (this.target != null) {
            return this.target.equals(that.target);
        }
        return that.target == null;
    }

    @Override
    public int hashCode() {
        return this.target != null ? this.target.hashCode() : 0;
    }
}
