/*
 * Fills the hooks of MapTransferFunctions with taint-specific answers. Each override says which
 * PathChainNodes reach a definition, operation, argument, operand pair or call, and the two
 * factory methods build the alias and assignment edges. The overrides read callGraphInfo, factory,
 * sinkTaints and callResults from the analyzer in context6, so what those hold when a hook runs
 * decides its answer.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The solver of one FunctionTaintAnalyzer run: finds the taint nodes that reach each use of the
 * function, from the source table that TaintSsiBuilder built. An expression with a value in the
 * table takes that value's nodes; an operation joins the nodes of its operands.
 */
class TaintFunctionAnalyzer extends MapTransferFunctions {
    final FunctionTaintAnalyzer context6;
    /**
     * Kept here as well as passed to the base class, for the lookups in sourcesOfArgument.
     */
    final KeyedSourceTable table;

    /**
     * The most nodes limitSources took in at once, and the most facts it gave out; logged at the
     * end of the run.
     */
    int maxFilterIn;
    int maxFilterOut;

    /** The calls whose cleanse is being applied, in sourcesOfCall. */
    private final Set<FunctionCall> cleansing = new HashSet<>();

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
    protected List<PathChainNode> sourcesOfNode(Constraint block, NodeRef ref) {
        if (block instanceof PropagationTask) {
            return ((PropagationTask) block).apply(ref);
        }
        // A parameter's value on entry is the taint that a caller passes in.
        VariableDeclaration variable = block instanceof LocalSlot ? ((LocalSlot) block).loc : null;
        if (variable != null) {
            // The singleton list is copied into an ArrayList because the loop below appends to it.
            List<PathChainNode> sources = new ArrayList<>(Collections.singletonList(new TaintInputSource(this, variable, ReceiverKind.ofVariable(variable), (LocalSlot) block)));
            // An entry point's rule puts its tags on the parameter it names.
            for (Pair<Reason<SignedRule>, LocatedNode> entry : context6.callGraphInfo.paramEntries.asList(variable)) {
                // Each entry pair gives one source: its right side is the located node and its
                // left side is the rule reason.
                sources.add(new EntryPointSource(this, variable, entry.getRight(), entry.getLeft()));
            }
            return sources;
        }
        // A global's value on entry is the taint that the functions writing it left in the model.
        ClassDescriptor global = block instanceof ValueWrapper ? ((ValueWrapper) block).inner.getScope() : null;
        if (global != null) {
            // The global's source is built from the factory's definitions for that one scope.
            return Collections.singletonList(new GlobalSource(this, context6.factory.singletonDefs(global), global));
        }
        // Any other local defined on entry (a caught exception, an out argument) is no input from a
        // caller and carries no taint of its own.
        if (block instanceof ValueWrapper && ((ValueWrapper) block).inner instanceof FieldDescriptor) {
            // A ValueWrapper with a non-null scope has already returned above, so this test sees
            // only wrappers without one.
            return entryList;
        }
        return super.sourcesOfNode(block, ref);
    }

    /**
     * A node that a SourceStructural rule found (TaintSsiBuilder.valueEdges) is, besides what
     * reaches it, a source of that rule's tags.
     */
    @Override
    protected List<PathChainNode> sourcesOf(ResolvedType operation) {
        List<PathChainNode> sources = super.sourcesOf(operation);
        List<Quad<Reason<SignedRule>, ElementPath, ElementPath, FunctionDescriptor>> edges = context6.callGraphInfo.valueEdges.asList(operation);
        // Without edges the base list is returned as is, with no copy.
        if (edges.isEmpty()) {
            return sources;
        }
        // Copied so that appending edges never changes the list the base class returned.
        sources = new ArrayList<>(sources);
        for (Quad<Reason<SignedRule>, ElementPath, ElementPath, FunctionDescriptor> edge : edges) {
            sources.add(new SourceEdge(this, edge.first, operation, edge.fourth));
        }
        return sources;
    }

    @Override
    protected List<PathChainNode> sourcesOfArgument(Expression operation) {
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
    protected List<PathChainNode> sourcesOfBinary(UnaryNode operation) {
        List<PathChainNode> result = new ArrayList<>(sourcesOf(operation.getOperand()));
        if (operation.getAlternate() != null) {
            // With no alternate, the result is just the operand's nodes.
            result.addAll(sourcesOf(operation.getAlternate()));
        }
        return result;
    }

    /**
     * A call's result takes the nodes of the tasks that FunctionTaintAnalyzer.processCallNode left
     * for it in sinkTaints (its sources, passthroughs and summaries), wrapped, as MergePass does at
     * a location, by the cleanse that callResults holds for it. That cleanse asks for the call's
     * nodes again as its own inputs; while it runs, the call gives none beyond its parent's.
     */
    @Override
    protected List<PathChainNode> sourcesOfCall(FunctionCall call) {
        List<PropagationTask> tasks = context6.sinkTaints.get(call);
        // The cleansing check stops the cleanse's own request for this call from recursing back
        // here without end.
        if (tasks == null || tasks.isEmpty() || cleansing.contains(call)) {
            return entryList;
        }
        // Several tasks are joined in one MultiSourceTransfer over a copy of the list, so later
        // changes to the list in sinkTaints do not reach it.
        PropagationTask fact = tasks.size() == 1 ? tasks.get(0) : new MultiSourceTransfer(context6, new ArrayList<>(tasks));
        AbstractCleanseRule cleanse = context6.callResults.get(call);
        if (cleanse == null) {
            return fact.apply(null);
        }
        // The shared cleanse rule gets this call's fact as its parent on every entry, so the
        // parent must be set before apply runs.
        cleanse.setParent(fact);
        cleansing.add(call);
        try {
            return cleanse.apply(null);
        } finally {
            // Removing the call in finally keeps the guard from outliving an apply that throws; a
            // guard left in place would make the call give entryList for the rest of the run.
            cleansing.remove(call);
        }
    }

    @Override
    protected Collection<Fact> limitSources(List<PathChainNode> nodes) {
        Collection<Fact> facts = super.limitSources(nodes);
        // These maxima only grow, so they hold the largest sizes seen by this instance.
        maxFilterIn = Math.max(maxFilterIn, nodes.size());
        maxFilterOut = Math.max(maxFilterOut, facts.size());
        return facts;
    }

    @Override
    public PathChainNode createPropagator(PathChainNode value, AliasedLoc alias, AbstractSourceLocation location) {
        return new AliasEdge(this, value, alias, location);
    }

    @Override
    public PathChainNode createAssignment(PathChainNode value, MethodInvocationAction action) throws ConflictException {
        return new AssignmentEdge(this, value, action);
    }
}
