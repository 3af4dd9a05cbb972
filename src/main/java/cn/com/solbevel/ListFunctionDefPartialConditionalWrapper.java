package cn.com.solbevel;

/**
 * Filters the defaults of a partial list definition. A node whose input path is equal to, a prefix
 * of or a suffix of the owner's path becomes a KillSet; other nodes pass through as the same
 * object.
 */
class ListFunctionDefPartialConditionalWrapper extends NodeTransformer {
  /** The element access involved. */
  final ListFunctionDefPartial owner;

  /** Resolution Context this class is used in. */
  private final ExpressionValueAnalyzer context;

  ListFunctionDefPartialConditionalWrapper(ListFunctionDefPartial owner, ExpressionValueAnalyzer context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public PathChainNode transform(PathChainNode node) throws ConflictException {
    // Check if the default value node overlaps with ours;
    // if not, leave it unchanged; otherwise, kill the overlapping segment.
    if (this.owner.path.hasProperPrefix(node.getInputPath())
        || this.owner.path.equals(node.getInputPath())
        || this.owner.path.isProperPrefixOf(node.getInputPath())) {
      return new KillSet(this.context, node, this.owner.path);
    }
    // Uncritical part of default value; return unchanged.
    return node;
  }
}
