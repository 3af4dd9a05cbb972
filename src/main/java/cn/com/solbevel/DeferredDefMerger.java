/*
 * Hands a definition to the owner's deferredDefs queue instead of acting on it at once.
 */
package cn.com.solbevel;

/**
 * Records a definition at the node where it is stored and keeps it for processSinks, which emits
 * the deferred definitions of the analyzer.
 */
class DeferredDefMerger implements VarAssigner<BaseCheckAnalysis> {
    private final FunctionTaintAnalyzer owner;

    DeferredDefMerger(FunctionTaintAnalyzer owner) {
        this.owner = owner;
    }

    @Override
    public void assign(BaseCheckAnalysis def, NodeRef data) {
        // The entry is set before the definition is queued, so every queued definition already
        // carries its node.
        def.setEntry(data);
        owner.deferredDefs.add(def);
    }

    @Override
    public String name() {
        return "VarAssigner_DeferredDef";
    }
}
