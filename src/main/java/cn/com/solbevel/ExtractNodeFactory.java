/*
 * Wraps a node in an ExtractNode for this filter's direction. ExtractNode throws ConflictException
 * when the node already depends on that path, and that exception passes to the caller.
 */
package cn.com.solbevel;

public class ExtractNodeFactory extends DirectionalFilter {

  final DataFlowSolver context;

  public ExtractNodeFactory(DataFlowSolver context, ElementPath direction) {
    super(direction);
    this.context = context;
  }

  @Override
  public PathChainNode transform(PathChainNode node) throws ConflictException {
    return new ExtractNode(context, node, direction);
  }
}
