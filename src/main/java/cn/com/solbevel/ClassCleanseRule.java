/*
 * Data-flow solver that stops at aliased access paths. An argument whose alias has a non-composite
 * base becomes one CleanseEntry root, while composite bases fall back to the base solver. A
 * partial assignment is followed to its assigned value. Binary nodes and calls give no sources,
 * and the solver reports itself as not precise.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data-flow solver used to find the source nodes of field cleanse rules. Call sites and unary
 * nodes contribute no sources here.
 */
class ClassCleanseRule extends DataFlowSolver {
    final FunctionTaintAnalyzer owner;

    ClassCleanseRule(FunctionTaintAnalyzer owner) {
        super(owner.filter.table, owner.context);
        this.owner = owner;
    }

    @Override
    public List<PathChainNode> sourcesOfArgument(Expression e) {
        AccessPathRef ap = owner.callGraphInfo.getSolver().queryAlias(e);
        // An expression with no alias contributes no sources.
        if (ap == null) {
	        return Collections.<PathChainNode>emptyList();
        }
        if (!ExpressionNames.isComposite(ap.base.asOperand())) {
            ArrayList<PathChainNode> rt = new ArrayList<>(1);
            rt.add(new CleanseEntry(this, ap));
            return rt;
        }
        return super.sourcesOfArgument(e);
    }

    @Override
    protected List<PathChainNode> sourcesOfNode(Constraint edge, NodeRef ntree) {
        if (edge instanceof AssignPartial) {
            // Follows only the assigned value, ignoring the rest of the edge.
            return sourcesOf(((AssignPartial<ResolvedType>) edge).getValue());
        }
        return super.sourcesOfNode(edge, ntree);
    }

    @Override
    public List<PathChainNode> sourcesOfBinary(UnaryNode range) {
        return Collections.emptyList();
    }

    @Override
    public List<PathChainNode> sourcesOfCall(FunctionCall site) {
        return Collections.emptyList();
    }

    @Override
    protected boolean isPrecise() {
        return false;
    }
}
