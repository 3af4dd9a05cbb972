/*
 * Base for return actions that draw their inputs from the sources already recorded for the base
 * value. Each incoming chain is extended by one TransferEdge that points back to this transfer.
 */
package cn.com.solbevel;

import java.util.List;

abstract class AbstractTransfer extends ReturnAction implements FxSource {
    final FunctionTaintAnalyzer context;
    protected final ResolvedType base;

    protected AbstractTransfer(FunctionTaintAnalyzer analyzer, ResolvedType base2, TypedBinding retType, UseContext agent) {
        super(analyzer, retType, agent);
        this.context = analyzer;
        this.base = base2;
    }

    @Override
    public List<PathChainNode> collect(NodeRef input) {
        return this.context.filter.sourcesFor(this.base);
    }

    @Override
    public PathChainNode transform(PathChainNode nodes) throws ConflictException {
        TaintFunctionAnalyzer taintFunctionAnalyzer = this.context.filter;
        // TransferEdge hashes by the transfer it holds and compares by it, so a subclass's
        // hashCode and equals decide which edges count as the same.
        return new TransferEdge(taintFunctionAnalyzer, nodes, this);
    }

    public abstract void accept(TransferVisitor visitor);

    @Override
    public abstract String toString();
}
