package cn.com.solbevel;

class ConstantPropagationVisitor extends DefaultNodeVisitor<Void, Void> {
    final CallGraphBuilder2 owner;

    ConstantPropagationVisitor(CallGraphBuilder2 builder) {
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
