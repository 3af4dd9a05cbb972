package cn.com.solbevel;

/**
 * Wraps each node in a ComposeNode on the owner's path. The path is read at each call.
 */
class ListFunctionDefPartialWrapper extends NodeTransformer {
  /** The element access involved. */
  final ListFunctionDefPartial owner;

  /** Resolution Context this class is used in. */
  private final ExpressionValueAnalyzer context;

  ListFunctionDefPartialWrapper(ListFunctionDefPartial owner, ExpressionValueAnalyzer context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public PathChainNode transform(PathChainNode node){
    return new ComposeNode(this.context, node, this.owner.path);
  }
}
