/*
 * Solver base whose analyzeOperation answers a use query by solving the guard's use. Subclasses
 * build the nodes that carry a value through an alias or through an assignment, and building an
 * assignment node can fail with ConflictException.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * The solver that ConstantPropagator's value summaries and edges call: the values at a use, and
 * the nodes that carry a value through an aliased location or an assignment.
 */
public abstract class MapTransferFunctions extends DataFlowSolver {

    protected MapTransferFunctions(SummaryStore graph, FunDecl function) {
        super(graph, function);
    }

    /**
     * The nodes that reach the use the guard stands at.
     */
    public List<PathChainNode> analyzeOperation(UseContext guard) {
        return solve(guard.getUse());
    }

    public abstract PathChainNode createPropagator(PathChainNode value, AliasedLoc alias, AbstractSourceLocation location);

    public abstract PathChainNode createAssignment(PathChainNode value, MethodInvocationAction action) throws ConflictException;
}
