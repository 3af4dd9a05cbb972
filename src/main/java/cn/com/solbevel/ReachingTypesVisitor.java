/*
 * For each visited function declaration, opens a session, builds its part of the call graph with a
 * CallGraphBuilder that shares the owner's constantsByMethod map, then closes the session.
 */
package cn.com.solbevel;

class ReachingTypesVisitor extends DefaultNodeVisitor<Void, Void> {
    final CallGraph owner;

    ReachingTypesVisitor(CallGraph builder) {
        super();
        this.owner = builder;
    }

    @Override
    public Void visit(FunDecl r, Void arg) {
        r.beginSession();
        try {
        	CallGraphBuilder callGraphBuilder = new CallGraphBuilder(owner, r, this.owner.constantsByMethod);
            callGraphBuilder.build();
        } finally {
            r.endSession();
        }
        return null;
    }
}
