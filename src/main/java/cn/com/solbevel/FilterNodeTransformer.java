package cn.com.solbevel;

/**
 * A simple kill-set generating function for kills.
 */
class FilterNodeTransformer extends NodeTransformer {

  final DataFlowSolver context;

  private final ElementPath pathPattern;

  FilterNodeTransformer(DataFlowSolver context, ElementPath pathPattern) {
    super();
    this.context = context;
    this.pathPattern = pathPattern;
  }

  /**
   * Construction may throw ConflictException; transformInto then drops the node instead of passing
   * it through.
   */
  @Override
  public PathChainNode transform(PathChainNode node) throws ConflictException {

    // only nodes whose input path is related to the pattern get a kill set.
    if (pathPattern.hasProperPrefix(node.getInputPath()) ||
        pathPattern.equals(node.getInputPath()) ||
        pathPattern.isProperPrefixOf(node.getInputPath())) {
      return new KillSet(context, node, pathPattern);
    }

    // Nodes unrelated to the pattern pass through unchanged.
    return node;
  }

}
