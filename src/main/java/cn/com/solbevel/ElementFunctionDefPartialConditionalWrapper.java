package cn.com.solbevel;

/**
 * Filters the default values of a partial element definition. A node whose input path is the
 * owner's path, a prefix of it or a suffix of it becomes a KillSet; any other node is returned as
 * the same object.
 */
class ElementFunctionDefPartialConditionalWrapper extends NodeTransformer {
  /** The element access involved. */
  final ElementFunctionDefPartial owner;

  /** Resolution Context this class is used in. */
  private final ExpressionValueAnalyzer context;

  ElementFunctionDefPartialConditionalWrapper(ElementFunctionDefPartial owner, ExpressionValueAnalyzer context) {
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
