/*
 * Wraps a node in a ComposeNode whose pattern is this filter's direction, which puts that
 * direction in front of the node's input path.
 */
package cn.com.solbevel;

public class ComposeNodeFactory extends DirectionalFilter {

  final DataFlowSolver context;

  public ComposeNodeFactory(DataFlowSolver context, ElementPath direction) {
    super(direction);
    this.context = context;
  }

  @Override
  public PathChainNode transform(PathChainNode node) {
    return new ComposeNode(context, node, direction);
  }
}
