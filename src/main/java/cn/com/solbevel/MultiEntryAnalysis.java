/*
 * A code node holding several entries, each keyed by an element path, that creates tracker nodes
 * or source paths for them. The constructor folds the list of path and pair entries into a path
 * constraint through a builder, and getFx yields null.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import cn.com.solbevel.util.CompareUtils;

class MultiEntryAnalysis extends AbstractCodeNode {
  final PathConstraint<Pair<TaintNode, ResolutionTarget>> entries;
  final FunctionTaintAnalyzer context4;

  public MultiEntryAnalysis(
      FunctionTaintAnalyzer cb,
      Expression kp,
      ReceiverKind pd,
      FunctionCall kq,
      List<Pair<ElementPath, Pair<TaintNode, ResolutionTarget>>> list,
      ElementPath b) {
    super(cb, kp, pd, kq, b);
    context4 = cb;

    PairMapBuilder builder = new PairMapBuilder<Pair<TaintNode, ResolutionTarget>>();
    for (Pair<ElementPath, Pair<TaintNode, ResolutionTarget>> pair : list) {
      // Entries are added in list order; how repeated paths combine is left to the builder.
      builder.add(pair.getLeft(), pair.getRight());
    }
    this.entries = builder.build();
  }

  @Override
  public ListElement getFx() {
    return null;
  }

  public ListElement createForPair(ElementPath pf1, Pair<TaintNode, ResolutionTarget> pair) {
    ReceiverRef pl = new ReceiverRef(typeDesc, pf1);
    SourceLocation pf2 = getProcedure().getLocation();
    // A sink key on the left yields a scaled node carrying the key's rule and node with the exact
    // issue type; any other key yields a base node with no reason.
    if (pair.getLeft() instanceof SinkKey) {
      SinkKey ey = (SinkKey) CompareUtils.cast(pair.getLeft());
      RuleReason ev = RuleReason.of(ey.getRule());
      return context4.tracker.createScaledNode(
          pair.getRight(),
          context4.method,
          this.classInfo,
          ev,
          pl,
          pf2,
          null,
          ey.getNode(),
          IssueType.EXACT);
    }
    return context4.tracker.createBaseNode(
        pair.getRight(), context4.method, classInfo, null, pl, pf2);
  }

  @Override
  public TaintPath buildEF(ElementList fu, ElementPath pf1, Pair<TaintNode, ResolutionTarget> pair) {
    ReceiverRef pl = new ReceiverRef(typeDesc, pf1);
    return context4.factory.sourcePath(pair.getLeft(), pair.getRight().getMethod(), pl, fu);
  }
}
