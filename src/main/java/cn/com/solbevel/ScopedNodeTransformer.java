package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

/**
 * Wraps every node in a kill set for the given path; a path without cost yields no nodes.
 */
public class ScopedNodeTransformer extends NodeTransformer {

  final DataFlowSolver context;

  protected final ElementPath path;

  public ScopedNodeTransformer(DataFlowSolver context, ElementPath path) {
    this.context = context;
    this.path = path;
  }

  @Override
  public final List<PathChainNode> transformAll(List<PathChainNode> list) {
    if (path.cost() == 0) {
      // no tracking for this one.
      return Collections.emptyList();
    }
    return super.transformAll(list);
  }

  @Override
  public final void transformInto(List<PathChainNode> list, List<PathChainNode> out) {
    // Zero cost clears out, discarding anything the caller already put in it, not just skipping
    // additions.
    if (path.cost() == 0) {
      out.clear();
    } else {
      super.transformInto(list, out);
    }
  }

  @Override
  public PathChainNode transform(PathChainNode node)
      throws ConflictException {
    // Every node is wrapped, with no path check as in FilterNodeTransformer.
    return new KillSet(context, node, path);
  }
}
