package cn.com.solbevel;

/**
 * Wraps each node in a ComposeNode on the owner's path. The path is read at each call, not stored
 * here.
 */
class ElementFunctionDefPartialWrapper extends NodeTransformer {
  /** The element access involved. */
  final ElementFunctionDefPartial owner;

  /** Resolution Context this class is used in. */
  private final ExpressionValueAnalyzer context;

  ElementFunctionDefPartialWrapper(ElementFunctionDefPartial owner, ExpressionValueAnalyzer context) {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public PathChainNode transform(PathChainNode node){
    return new ComposeNode(this.context, node, this.owner.path);
  }
}
