/*
 * Gathers chain nodes for a node reference with a worklist. When a cleanse exception is raised
 * while looking up a reference, its reason is queued and looked up in turn, and each reference is
 * handled at most once. At the target location an unguarded method invocation raises that
 * exception with its guard's use, and join expressions gather sources from every joined key
 * through the known callers.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import cn.com.solbevel.util.CompareUtils;

final class WorklistTraversal extends TaintFunctionAnalyzer {
  private final Location target;
  private final LinkedList<NodeRef> worklist = new LinkedList<>();
  private final Set<NodeRef> visited = new HashSet<>();
  final FunctionTaintAnalyzer context7;

  WorklistTraversal(FunctionTaintAnalyzer cb, KeyedSourceTable xg, Location i) {
    super(cb, xg);
    context7 = cb;

    this.target = i;
  }

  public List<PathChainNode> collect(NodeRef ia) {
    try {
      List<PathChainNode> result = new ArrayList<>();
      worklist.add(ia);
      while (!worklist.isEmpty()) {
        NodeRef current = worklist.removeFirst();
        // References already seen are skipped, which ends cycles of redirects.
        if (!visited.add(current)) continue;
        try {
          result.addAll(sourcesOfRef(current));
        } catch (CleanseException ex) {
          worklist.add(ex.reason);
        }
      }
      return result;
    } finally {
      // Both are cleared even on failure, so the next call starts fresh.
      worklist.clear();
      visited.clear();
    }
  }

  @Override
  protected List<PathChainNode> sourcesOfNode(Constraint hp, NodeRef ia) {
    // A redirect is raised only for an invocation at the target location that reassigns the whole
    // value (no access path): a store into a part of it reaches the caller.
    if (hp instanceof MethodInvocationAction && ia.node == target) {
      MethodInvocationAction action = (MethodInvocationAction) CompareUtils.cast(hp);
      if (action.isUnguarded())
        throw new CleanseException(action.getGuard().getUse());
    }
    if (hp instanceof JoinExpr) {
      JoinExpr joinExpr = (JoinExpr) CompareUtils.cast(hp);
      ArrayList<PathChainNode> result = new ArrayList<>();
      for (NodeRef ia1 : joinExpr.join.keys()) {
        // A redirect from one key is queued and does not stop the remaining keys.
        try {
          result.addAll(context7.applyKnownCallers(sourcesOfRef(ia1), joinExpr.join, ia1));
        } catch (CleanseException ex) {
          worklist.add(ex.reason);
        }
      }
      return result;
    }
    return super.sourcesOfNode(hp, ia);
  }
}
