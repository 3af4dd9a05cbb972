/*
 * Computes the lattice set a function returns by meeting the values found at each synthetic
 * terminal statement, looked up through the given mapping. Visiting the FunDecl walks the body and
 * returns the accumulated state. Once state is unresolvedConstants, accept no longer descends,
 * because the meet cannot change after that. Wrapper nodes are not descended into.
 */
package cn.com.solbevel;

import java.util.Set;

class ParamFlowVisitor extends DefaultNodeVisitor<java.lang.Void, java.util.Set<LatticeValue>> {
    private Set<LatticeValue> state;
    private final ValueMapping mapper;
    private final LatticeMapper lattice;
    private final FunctionDescriptor method;
    final ConstantPropagation outer;

    ParamFlowVisitor(ConstantPropagation outer, boolean isParam, ValueMapping mapper, LatticeMapper lattice, FunctionDescriptor method) {
        this.outer = outer;
        this.mapper = mapper;
        this.lattice = lattice;
        this.method = method;
        // Starting at unresolvedConstants makes accept(ProgramNode) skip the body, so
        // visit(FunDecl) returns that set unchanged.
        this.state = isParam ? ConstantPropagation.unresolvedConstants : ConstantPropagation.noConstants;
    }

    @Override
    public void accept(ProgramNode n, java.lang.Void t) {
        if (ConstantPropagation.unresolvedConstants != state) super.accept(n, t); // early bail-out
    }

    @Override
    public Set<LatticeValue> visit(TerminalStatement stmt, java.lang.Void t) {
        super.visit(stmt, t);
        if(stmt.isSynthetic()) {
            Set<LatticeValue> jump = outer.lookupExpr(stmt.getLinkedNode(), mapper);
            // In the final phase a return with noConstants becomes unresolvedConstants, so one
            // unknown return drives the whole result to unresolved.
            if (outer.finalPhase && ConstantPropagation.noConstants == jump) jump = ConstantPropagation.unresolvedConstants;
            if(outer.detailedTracing) {
                outer.logger.printLine(lattice.name + " :: Return " + stmt + " of function " +
                        method + " : jump " + jump);
            }
            // Example: state noConstants and jump {3} give {3}; a later jump {4} gives {3, 4}.
            state = LatticeValue.meet(state, jump);
        }
        return null;
    }

    @Override
    public Set<LatticeValue> visit(WrapperNode wnode, java.lang.Void t) {
        return null;
    }

    @Override
    public Set<LatticeValue> visit(FunDecl d, java.lang.Void t) {
        super.visit(d, t);
        return state;
    }
}
