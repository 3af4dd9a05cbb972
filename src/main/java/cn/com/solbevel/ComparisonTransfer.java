/*
 * Models a comparison node as a step of the function's taint analysis. It gives the comparison's
 * location as its reference, and getFx builds a scheduled sequence node for the tainted-comparison
 * issue from the owner's tracker and method. A visitor passing through the step gets an added
 * taint tag and a lowered score.
 */
package cn.com.solbevel;

/**
 * Transfer for a comparison node.
 */
class ComparisonTransfer extends AbstractTransfer {
    private final UnaryNode comparison;
    private final NullSafePair<PathNode> bounds;
    /**
     * This is the same object as the parent handed to the superclass. It is kept here with its own
     * type so that getFx can reach its tracker and method.
     */
    final FunctionTaintAnalyzer owner;

    public ComparisonTransfer(FunctionTaintAnalyzer parent, UnaryNode comparison, ResolvedType scope,
        NullSafePair bounds, TypedBinding successorBinding, UseContext successors) {
        super(parent, scope, successorBinding, successors);
        this.owner = parent;
        this.comparison = comparison;
        this.bounds = bounds;
    }

    @Override
    public AbstractSourceLocation getRefType() {
        return comparison.getLocation();
    }

    @Override
    public ListElement getFx() {
        // The result marks COMPARISON as a positive tag, with no negative tags.
        SignedSet tags = SignedSet.ofSets(new TagSet(RuleTypes.COMPARISON), TagSet.EMPTY);
        // The node is built from the owner's method, the comparison node, the bounds given at
        // construction and the tags above, and it is tied to TAINTED_COMPARISON.
        return owner.tracker.createScheduledSequenceNode(owner.method, comparison, bounds, tags, IssueType.TAINTED_COMPARISON);
    }

    @Override
    public void accept(TransferVisitor state) {
        // Each visit adds additiveTaintI and scales the weight by the comparison confidence. For
        // example, weight 1.0 at confidence 0.5 becomes 0.5, and a second visit gives 0.25.
        state.tags = SignedSet.append(state.tags, FunctionTaintAnalyzer.additiveTaintI);
        state.score = state.score * IssueType.TAINTED_COMPARISON.confidence();
    }

    @Override
    public String toString() {
        return "Comparison() @ " + comparison.getLocation().getShortLocation();
    }
}
