/*
 * For each visited function declaration, runs a SummaryCollector over it, which feeds the owning
 * call graph's shared constantsByMethod map.
 */
package cn.com.solbevel;

class ConstantPropagationVisitor extends DefaultNodeVisitor<Void, Void> {
    final CallGraph owner;

    ConstantPropagationVisitor(CallGraph builder) {
        super();
        this.owner = builder;
    }

    @Override
    public Void visit(FunDecl routine, Void arg) {
        SummaryCollector summarizeMethodRoutine = new SummaryCollector(owner, routine, this.owner.constantsByMethod);
        summarizeMethodRoutine.run();
        return null;
    }
}
