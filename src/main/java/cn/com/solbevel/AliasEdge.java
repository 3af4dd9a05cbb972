/*
 * Builds the trace element for one alias fact in a taint path chain. When visited, it turns the
 * alias's declared-type path into the source location and its type path into the target location.
 * It then asks the owner's tracker for one edge element and appends it to the list. The kind of
 * element depends on the alias: a weighted edge for a global value source, a sequence edge for a
 * multi-value source, and a plain edge otherwise.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

public class AliasEdge extends AliasFlowNode implements Visitor {

    /**
     * Source location that every edge element built by visit is tied to.
     */
    private final AbstractSourceLocation operation;

    public AliasEdge(TaintFunctionAnalyzer owner, PathChainNode parent,
                     AliasedLoc alias, AbstractSourceLocation operation) {
        super(owner, parent, alias);
        this.owner = owner;
        this.operation = operation;
    }


    @Override
    public void visit(ElementList fu) {
        AccessPathRef left = this.alias.getDeclaredType();
        AccessPathRef right = this.alias.getType();

        ListElement en;
        PathNode source = left.createLocation();
        // The right side becomes the target and the left side the source. Both are passed to
        // the node factory in that order.
        PathNode target = right.createLocation();
        // GlobalValueSource is tested before MultiValueSource, so an alias that is both yields a
        // weighted edge.
        if (this.alias instanceof GlobalValueSource) {
            GlobalValueSource src = (GlobalValueSource) CompareUtils.checked(this.alias);
            // A BwValueSource alias marks its edge GLOBAL_FIELD; any other global value source
            // uses EXACT.
            IssueType c = src instanceof BwValueSource
                    ? IssueType.GLOBAL_FIELD : IssueType.EXACT;
            en = owner.context6.tracker.createWeightedEdgeNode(owner.context6.method, operation, target, source, src.getValues(), c);
        } else if (this.alias instanceof MultiValueSource) {
            MultiValueSource src = (MultiValueSource) CompareUtils.checked(this.alias);
            ElementList items = new ElementList();
            // Each item becomes one expression in the tracker's context, kept in the source's item
            // order.
            for (AliasOperation fu2 : src.getItems()) {
                items.addChecked(fu2.createExpression(owner.context6.tracker, owner.context6.method));
            }
            en = owner.context6.tracker.createSequenceEdgeNode(owner.context6.method, operation, target, source, items);
        } else {
            en = owner.context6.tracker.createEdgeNode(owner.context6.method, operation, target, source);
        }
        fu.addChecked(en);
    }

    /**
     * Sums both path sizes; for example, a declared-type path of 2 elements and a type path of 1
     * give 3.
     */
    public int totalLength() {
        return alias.getDeclaredType().getPath().size() + alias.getType().getPath().size();
    }

    /**
     * Set by the constructor and read in visit to reach the tracker and the current method.
     */
    final TaintFunctionAnalyzer owner;

    @Override
    public String toString() {
        return alias.toString();
    }

}
