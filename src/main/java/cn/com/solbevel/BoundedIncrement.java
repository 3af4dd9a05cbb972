/*
 * Models a taint transfer for a variable that is updated by a constant step and compared against a
 * bound. It reports its location from the update's target expression. Its effect node is built
 * from the pair of target and bound paths, tagged with the loop-bound rule type. Applying it
 * appends additive taint tags and scales the score by the issue type's confidence.
 */
package cn.com.solbevel;

class BoundedIncrement extends AbstractTransfer {
  private final Expression sourceNode;
  private final NullSafePair<PathNode> bounds;
  final FunctionTaintAnalyzer analyzer;

  public BoundedIncrement(
      FunctionTaintAnalyzer analyzer,
      Expression sourceNode,
      ResolvedType bound, NullSafePair bounds, TypedBinding binding, UseContext context) {
    super(analyzer, bound, binding, context);
    this.analyzer = analyzer;
    this.sourceNode = sourceNode;
    this.bounds = bounds;
  }

  @Override
  public SourceLocation getRefType() {
    return sourceNode.getLocation();
  }

  @Override
  public ListElement getFx() {
    SignedSet tags = SignedSet.ofSets(
        new TagSet(RuleTypes.LOOP_BOUND),
        TagSet.EMPTY);
    // Casts the parent of the inherited base to UnaryNode, so a base whose parent is not a
    // UnaryNode throws ClassCastException here.
    return analyzer.tracker.createScheduledSequenceNode(analyzer.method, (UnaryNode) base.getParent(), bounds, tags, IssueType.TAINTED_LOOP_INCREMENT);
  }

  @Override
  public void accept(TransferVisitor attributes) {
    attributes.tags = SignedSet.append(attributes.tags, FunctionTaintAnalyzer.additiveTaintJ);
    // Multiplies rather than sets the score, so every application of this transfer compounds with
    // earlier factors.
    attributes.score *= IssueType.TAINTED_LOOP_INCREMENT.confidence();
  }

  @Override
  public String toString() {
    return "BoundedIncrement(" + base.getDump() + ") @ "+ sourceNode.getLocation().getShortLocation();
  }
}
