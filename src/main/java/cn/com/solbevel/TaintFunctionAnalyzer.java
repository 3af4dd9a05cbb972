package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The solver of one FunctionTaintAnalyzer run: finds the taint nodes that reach each use of the
 * function, from the source table that TaintSsiBuilder built. An expression with a value in the
 * table takes that value's nodes; an operation joins the nodes of its operands.
 */
class TaintFunctionAnalyzer extends MapTransferFunctions {
    final FunctionTaintAnalyzer context6;
    final KeyedSourceTable table;

    /**
     * The most nodes limitSources took in at once, and the most facts it gave out; logged at the
     * end of the run.
     */
    int maxFilterIn;
    int maxFilterOut;

    TaintFunctionAnalyzer(FunctionTaintAnalyzer owner, KeyedSourceTable table) {
        super(table, owner.context);
        this.context6 = owner;
        this.table = table;
    }

    /**
     * A definition that the propagator made at a location gives, at a use, the nodes that its
     * task computes there.
     */
    @Override
    protected List<Node4> sourcesOfNode(Constraint block, NodeRef ref) {
        if (block instanceof PropagationTask) {
            return ((PropagationTask) block).apply(ref);
        }
        return super.sourcesOfNode(block, ref);
    }

    @Override
    protected List<Node4> sourcesOfArgument(Expression operation) {
        ValueSummary value = table.getSource(operation);
        if (value != null) {
            return value.getValues();
        }
        return super.sourcesOfArgument(operation);
    }

    /**
     * Taint passes through an operation from either operand.
     */
    @Override
    protected List<Node4> sourcesOfBinary(UnaryNode operation) {
        List<Node4> result = new ArrayList<>(sourcesOf(operation.getOperand()));
        if (operation.getAlternate() != null) {
            result.addAll(sourcesOf(operation.getAlternate()));
        }
        return result;
    }

    /**
     * A call's result has no nodes of its own here: what a callee returns reaches the function
     * through the values that FunctionTaintAnalyzer puts in the source table.
     */
    @Override
    protected List<Node4> sourcesOfCall(FunctionCall call) {
        return entryList;
    }

    @Override
    protected Collection<Fact> limitSources(List<Node4> nodes) {
        Collection<Fact> facts = super.limitSources(nodes);
        maxFilterIn = Math.max(maxFilterIn, nodes.size());
        maxFilterOut = Math.max(maxFilterOut, facts.size());
        return facts;
    }

    @Override
    public Node4 createPropagator(Node4 value, AliasedLoc alias, Node2 location) {
        return new AliasEdge(this, value, alias, location);
    }

    @Override
    public Node4 createAssignment(Node4 value, MethodInvocationAction action) throws ConflictException {
        return new AssignmentEdge(this, value, action);
    }
}
